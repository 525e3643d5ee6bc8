/*
 * Checks that SparseParcelableState can be written to a Parcel and read back with its super state
 * and sparse entries intact. It also checks that a state with no entries comes back with an empty
 * array. Robolectric supplies a working Parcel on the host.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparseParcelableStateTest {
    @Test
    public void survivesParcelThroughCreator() {
        SparseParcelableState state = new SparseParcelableState(new Point(1, 2));
        // The raw SparseArray holds mixed Parcelable types, so entries of different classes at
        // keys 7 and 3 must each come back as their own class.
        state.sparseValues = new SparseArray();
        state.sparseValues.put(7, new Rect(1, 2, 3, 4));
        state.sparseValues.put(3, new Point(5, 6));
        SparseParcelableState back = roundTrip(state);
        assertEquals(new Point(1, 2), back.getSuperState());
        assertEquals(2, back.sparseValues.size());
        assertEquals(new Rect(1, 2, 3, 4), back.sparseValues.get(7));
        assertEquals(new Point(5, 6), back.sparseValues.get(3));

        // A state built from EMPTY_STATE, with sparseValues never set, must read back with a
        // zero-size array, since size() is called on it directly.
        assertEquals(0, roundTrip(new SparseParcelableState(AbsSavedState.EMPTY_STATE)).sparseValues.size());
    }

    private static SparseParcelableState roundTrip(SparseParcelableState state) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        // Rewinds to the start so the read sees what was just written; otherwise reading begins at
        // the end of the data.
        parcel.setDataPosition(0);
        return parcel.readParcelable(SparseParcelableState.class.getClassLoader());
    }
}
