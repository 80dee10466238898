/*
 * A Parcelable with no fields: writing adds nothing to the parcel, and reading ignores the parcel
 * and returns a fresh, empty item.
 */
package com.mivorio.dev708064.app765943;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that the audio service sends with its state.
 */
public class AudioItem implements Parcelable {
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            // Reads nothing back, to match writeToParcel, which writes nothing; if either gains
            // fields, the other must read or write them in the same order.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
