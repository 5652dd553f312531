/*
 * Parcelable carrier for a test type and a person id passed between screens. The no-argument
 * constructor leaves type at 0 and personId null.
 */
package com.velviria.mmconline.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面间传递的测算信息：测算类型和所选用户的ID。
 */
public class OnLineTransData implements Parcelable {

    private int type;
    private String personId;

    public OnLineTransData() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them, the int type first and then
     * personId. Changing one side without the other shifts every later value.
     */
    protected OnLineTransData(Parcel in) {
        type = in.readInt();
        personId = in.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(personId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<OnLineTransData> CREATOR = new Creator<OnLineTransData>() {
        @Override
        public OnLineTransData createFromParcel(Parcel in) {
            return new OnLineTransData(in);
        }

        @Override
        public OnLineTransData[] newArray(int size) {
            return new OnLineTransData[size];
        }
    };
}
