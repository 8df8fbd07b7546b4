/*
 * Holds a label and a selected flag for one choice in a selectable list, and can be passed through
 * a Parcel. The flag is written as an int and read back by comparing it with 1.
 */
package com.cynomex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectionItemVO implements Parcelable {
    private String label;
    private boolean selected;

    /**
     * Lets the platform rebuild items from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<SelectionItemVO> CREATOR = new Parcelable.Creator<SelectionItemVO>() {

        @Override
        public SelectionItemVO createFromParcel(Parcel parcel) {
            return new SelectionItemVO(parcel);
        }

        @Override
        public SelectionItemVO[] newArray(int size) {
            return new SelectionItemVO[size];
        }

    };


    /**
     * Leaves label null and selected false until the setters are called.
     */
    public SelectionItemVO() { }

    /**
     * Reads the label first and then the flag, the same order writeToParcel writes them; changing
     * either order alone would mix up the values.
     */
    public SelectionItemVO(Parcel parcel) {
        label = parcel.readString();
        // Only the value 1 gives true; 0 or any other int gives false.
        selected = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
        parcel.writeInt(selected ? 1 : 0);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
