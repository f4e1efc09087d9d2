package org.dorraren.mamafan.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A bean that goes into an Intent both as Serializable and as Parcelable: the parcel carries the serialized bean.
 */
public abstract class SerializedParcelable implements Serializable, Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds the whole serialized object, so every subclass and all its fields must
		// be Serializable.
		dest.writeSerializable(this);
	}

	/** The CREATOR of a subclass. */
	static <T extends SerializedParcelable> Creator<T> creator(final Class<T> type) {
		return new Creator<T>() {
			@Override
			public T createFromParcel(Parcel source) {
				// The cast throws ClassCastException if the parcel holds an object of another
				// type.
				return type.cast(source.readSerializable());
			}

			@SuppressWarnings("unchecked")
			@Override
			public T[] newArray(int size) {
				// Reflection is needed here because Java cannot create an array of a generic type
				// directly.
				return (T[]) Array.newInstance(type, size);
			}
		};
	}
}
