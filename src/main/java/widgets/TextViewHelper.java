/*
 * Keeps a final reference to one TextView and never reads or changes it.
 */
package widgets;

import android.widget.TextView;

/**
 * Holds the text view a callback was built for.
 */
public final class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
