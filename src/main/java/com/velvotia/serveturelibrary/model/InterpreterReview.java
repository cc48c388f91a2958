/*
 * Holds a review of an interpreter: a star rating, optional comments, late and no-show flags and a
 * late count. It has plain accessors and Parcelable support so it can be passed between Android
 * components.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InterpreterReview implements Parcelable {
    int ratingStars;
    String optionalComments;
    boolean late;
    boolean noShow;
    int lateCount;

    public InterpreterReview() {
    }

    public int getRatingStars() {
        return ratingStars;
    }

    public void setRatingStars(int ratingStars) {
        this.ratingStars = ratingStars;
    }

    public String getOptionalComments() {
        return optionalComments;
    }

    public void setOptionalComments(String optionalComments) {
        this.optionalComments = optionalComments;
    }

    public boolean isLate() {
        return late;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public boolean isNoShow() {
        return noShow;
    }

    public void setNoShow(boolean noShow) {
        this.noShow = noShow;
    }

    public int getLateCount() {
        return lateCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    /**
     * Builds a short summary from the two flags: both set gives "Late, No Show", only noShow gives
     * "No Show", and neither gives an empty string.
     */
    public String getOpenIssues() {
        StringBuilder sb = new StringBuilder();
        if (late){
            sb.append("Late, ");
        }

        if (noShow){
            sb.append("No Show");
        }

        sb.trimToSize();
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back by position; each
     * boolean takes one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ratingStars);
        dest.writeString(this.optionalComments);
        dest.writeByte((byte) (this.late ? 1 : 0));
        dest.writeByte((byte) (this.noShow ? 1 : 0));
        dest.writeInt(this.lateCount);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, and any nonzero byte becomes true.
     */
    protected InterpreterReview(Parcel in) {
        this.ratingStars = in.readInt();
        this.optionalComments = in.readString();
        this.late = in.readByte() != 0;
        this.noShow = in.readByte() != 0;
        this.lateCount = in.readInt();
    }

    public static final Parcelable.Creator<InterpreterReview> CREATOR = new Parcelable.Creator<InterpreterReview>() {
        @Override
        public InterpreterReview createFromParcel(Parcel source) {
            return new InterpreterReview(source);
        }

        @Override
        public InterpreterReview[] newArray(int size) {
            return new InterpreterReview[size];
        }
    };
}
