/*
 * Carries a status code, a list of interpreters and the related Request, and is Parcelable so the
 * three can be passed together. Status and interpreters are set after construction through
 * setters. The request can come only from a constructor or from the parcel.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RequestUpdatePayload implements Parcelable {
    int status;
    List<Interpreter> interpreters;
    private Request request;

    public RequestUpdatePayload() {
    }

    public RequestUpdatePayload(Request request) {
        this.request = request;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInterpreters(List<Interpreter> interpreters) {
        this.interpreters = interpreters;
    }

    public List<Interpreter> getInterpreters() {
        return interpreters;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the first interpreter with status 1 in list order, or null when the list is null or
     * has no such entry.
     */
    public Interpreter getAcceptedInterpreter() {
        if (interpreters != null) {
            for (Interpreter interpreter : interpreters) {
                if (interpreter.getStatus() == 1) {
                    return interpreter;
                }
            }
        }
        return null;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Reads status, the interpreter list and the request in the same order writeToParcel writes
     * them. The request is read with Request's class loader so its parcelled class can be found.
     */
    protected RequestUpdatePayload(Parcel in) {
        status = in.readInt();
        interpreters = in.createTypedArrayList(Interpreter.CREATOR);
        request = in.readParcelable(Request.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeTypedList(interpreters);
        dest.writeParcelable(request, flags);
    }

    public static final Creator<RequestUpdatePayload> CREATOR = new Creator<RequestUpdatePayload>() {
        @Override
        public RequestUpdatePayload createFromParcel(Parcel in) {
            return new RequestUpdatePayload(in);
        }

        @Override
        public RequestUpdatePayload[] newArray(int size) {
            return new RequestUpdatePayload[size];
        }
    };
}
