/*
 * Saved view state that carries a SparseArray of Parcelable values keyed by int alongside the
 * superclass state. The parcel holds the size, then the key array, then the value array. The
 * reading constructor must consume them in exactly the order writeToParcel writes them.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import app.common.IndexedCreator;

public final class SparseParcelableState extends AbsSavedState {

	public SparseArray sparseValues;//数组
    public static final Parcelable.Creator<SparseParcelableState> CREATOR =
            new IndexedCreator(6);

    public SparseParcelableState(Parcel source, ClassLoader loader) {
        super(source, loader);
		int size = source.readInt();
		int[] keys = new int[size];
		source.readIntArray(keys);
		
		Parcelable[] values = source.readParcelableArray(loader);

		sparseValues = new SparseArray(size);
		for (int i = 0; i < size; i++) {
			sparseValues.append(keys[i], values[i]);
		}
        
    }

    public SparseParcelableState(Parcelable p) {
        super(p);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // A null array is written as size 0 with empty key and value arrays, so reading it back
        // gives an empty, non-null SparseArray.
        int size = sparseValues != null ? sparseValues.size() : 0;
        out.writeInt(size);
		int[] keys = new int[size];
		Parcelable[] values = new Parcelable[size];
		for (int i = 0; i < size; i++) {
			keys[i] = sparseValues.keyAt(i);
			values[i] = (Parcelable)sparseValues.valueAt(i);
		}
		out.writeIntArray(keys);
		out.writeParcelableArray(values, flags);
    }
}
