/*
 * Drives SwipeDismissDragCallback through a real ViewDragHelper with synthetic touch events on a
 * 100-pixel-wide child view. The tests check where the view settles and whether the behaviour's
 * listener reports a dismissal. setUp wires the helper and listener into the behaviour. swipe and
 * event share the time field, so each event's timestamp, and with it the speed the helper
 * measures, comes from the test.
 */
package app.swipe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissDragCallbackTest {
    SwipeDismissBehavior behavior = new SwipeDismissBehavior();
    View view;
    View dismissed;
    /**
     * Event time in milliseconds, only ever increased; the gap between down and move sets how fast
     * a swipe is.
     */
    long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(parent);
        // Runs layout so the view has its 100 by 100 bounds before any drag starts.
        shadowOf(getMainLooper()).idle();
        behavior.viewDragHelper = ViewDragHelper.create(parent, new SwipeDismissDragCallback(behavior));
        behavior.listener = v -> dismissed = v;
    }

    /** Presses at x 10, moves by dx within ms milliseconds; releases unless release is false. */
    private void swipe(int dx, long ms, boolean release) {
        event(MotionEvent.ACTION_DOWN, 10);
        time += ms;
        event(MotionEvent.ACTION_MOVE, 10 + dx);
        if (release) {
            time += 500;
            event(MotionEvent.ACTION_UP, 10 + dx);
            // Idles two seconds of looper time so the settle to either edge finishes before the
            // asserts read the view's position.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private void event(int action, int x) {
        behavior.viewDragHelper.processTouchEvent(MotionEvent.obtain(0, time, action, x, 10, 0));
    }

    @Test
    public void pastHalfIsDismissedElseSettlesBack() {
        // 40 of 100 pixels is under half, so the view returns to 0 and nothing is dismissed; 60 is
        // past half, so it settles at 100 and the listener gets the view.
        swipe(40, 500, true);
        assertEquals(0, view.getLeft());
        assertNull(dismissed);
        swipe(60, 500, true);
        assertEquals(100, view.getLeft());
        assertSame(view, dismissed);
    }

    @Test
    public void flingDismissesOnlyInSwipeDirection() {
        behavior.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        // A 20-pixel move in 10 ms toward the start is a fling against START_TO_END and does not
        // dismiss; under ANY the same fling carries the view to -100.
        swipe(-20, 10, true);
        assertNull(dismissed);
        behavior.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
        swipe(-20, 10, true);
        assertEquals(-100, view.getLeft());
        assertSame(view, dismissed);
    }

    @Test
    public void clampingAndAlphaFollowSwipeDirection() {
        behavior.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        // Press at 10 and move to -20: the leftward drag is clamped to 0 under START_TO_END.
        swipe(-30, 10, false);
        assertEquals(0, view.getLeft());
        // The move from x -20 to 5 is 25 pixels rightward, applied from the clamped position, so
        // the view sits at 25 with alpha about 0.5.
        event(MotionEvent.ACTION_MOVE, 5);
        assertEquals(25, view.getLeft());
        assertEquals(0.5f, view.getAlpha(), 0.01f);
        event(MotionEvent.ACTION_UP, 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        behavior.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START;
        // Under END_TO_START a rightward drag is clamped to 0 in the same way.
        swipe(30, 10, false);
        assertEquals(0, view.getLeft());
    }
}
