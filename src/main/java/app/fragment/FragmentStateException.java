package app.fragment;

import androidx.fragment.app.Fragment;

/**
 *  An exception tied to a specific Fragment.
 **/
public final class FragmentStateException extends RuntimeException {
    public final Fragment fragment;

    /**
     * Carries the fragment alongside the message for whoever catches the exception.
     */
    public FragmentStateException(Fragment fragment, String message) {
        super(message);

        this.fragment = fragment;
    }
}
