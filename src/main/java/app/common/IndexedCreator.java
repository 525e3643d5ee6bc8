/*
 * Rebuilds saved states from a Parcel according to the kind fixed at construction. Only kind 6 is
 * handled, and any other kind makes both createFromParcel and newArray throw
 * IllegalArgumentException naming that kind.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SparseParcelableState;

/**
 * Parcelable creator shared by the app's saved states; the kind picks the class (6: SparseParcelableState).
 */
public final class IndexedCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 6:
                return new SparseParcelableState(in, loader);
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // The loader-less form passes a null class loader to the same switch.
        return createFromParcel(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 6:
                return new SparseParcelableState[size];
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
