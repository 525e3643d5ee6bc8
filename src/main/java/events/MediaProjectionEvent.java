/*
 * Bundles the dialog's result code and data Intent with the reuse flag into one final-field value;
 * the constructor stores all three unchecked.
 */
package events;

import android.content.Intent;

/**
 * The result of the screen-capture permission dialog. reuse marks a grant for a capture that
 * already ran once.
 */
public final class MediaProjectionEvent {
    public final int resultCode;
    public final Intent data;
    public final boolean reuse;

    public MediaProjectionEvent(int resultCode, Intent data, boolean reuse) {
        this.resultCode = resultCode;
        this.data = data;
        this.reuse = reuse;
    }
}
