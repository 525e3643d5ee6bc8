package app.ui.fragment;

/**
 * Back navigation hook; each implementing fragment picks its destination.
 */
public interface Navigator {
    void showMainFragment();
}
