/*
 * Holds a workflow instance id, workflow name and creation date, filled by Gson from JSON keys of
 * the same names and Parcelable for passing between components. Fields default to empty strings.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Workflow() : Parcelable {
    @SerializedName("workflowInstanceId")
    var workflowInstanceId: String =""

    @SerializedName("workflow")
    var workflow: String =""

    @SerializedName("dateCreated")
    var dateCreated: String =""
    /**
     * Reads the three strings in the order writeToParcel wrote them; changing one order without
     * the other swaps fields, and a null read throws.
     */
    constructor(parcel: Parcel) : this() {
        workflowInstanceId = parcel.readString()!!
        workflow = parcel.readString()!!
        dateCreated = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workflowInstanceId)
        parcel.writeString(workflow)
        parcel.writeString(dateCreated)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Workflow> {
        override fun createFromParcel(parcel: Parcel): Workflow {
            return Workflow(parcel)
        }

        override fun newArray(size: Int): Array<Workflow?> {
            return arrayOfNulls(size)
        }
    }
}
