/*
 * Holds a text status's id, text and background colour, and lets it travel in a Parcel between
 * Android components.
 */
package com.dallefen.splitter.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A text status: its text and its background colour ("#RRGGBB"). */
public class TextStatus implements Parcelable {

    private String statusId;
    private String text;
    private String backgroundColor;

    public TextStatus() {
    }

    /**
     * Leaves statusId null; callers set it afterwards with setStatusId.
     */
    public TextStatus(String text, String backgroundColor) {
        this.text = text;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: statusId, text, backgroundColor.
     * Changing one order without the other mixes up the values.
     */
    protected TextStatus(Parcel in) {
        statusId = in.readString();
        text = in.readString();
        backgroundColor = in.readString();
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusId);
        dest.writeString(text);
        dest.writeString(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextStatus> CREATOR = new Creator<TextStatus>() {
        @Override
        public TextStatus createFromParcel(Parcel in) {
            return new TextStatus(in);
        }

        @Override
        public TextStatus[] newArray(int size) {
            return new TextStatus[size];
        }
    };
}
