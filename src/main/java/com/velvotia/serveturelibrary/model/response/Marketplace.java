/*
 * Marketplace entry from the initial data response with two id fields, a name, a support phone and
 * its own general data list. getID merges the two ids into one, and getGeneralName finds general
 * data by name. The parcel methods copy every field, and the list can travel because GeneralData
 * is Parcelable.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Marketplace extends BaseResponse implements Parcelable {
    public int market_place_id;
    public int id;
    public String name;
    public String support_phone;
    @SerializedName("general_data")
    public List<GeneralData> generalData;

    public Marketplace() {
    }

    public Marketplace(int market_place_id) {
        this.market_place_id = market_place_id;
    }

    protected Marketplace(Parcel in) {
        market_place_id = in.readInt();
        id = in.readInt();
        name = in.readString();
        support_phone = in.readString();
        // readList adds into an existing list, so a fresh ArrayList is made first; the GeneralData
        // class loader lets the entries be rebuilt, and the field order must match writeToParcel.
        generalData = new ArrayList<>();
        in.readList(generalData, GeneralData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(market_place_id);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(support_phone);
        dest.writeList(generalData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public static final Creator<Marketplace> CREATOR = new Creator<Marketplace>() {
        @Override
        public Marketplace createFromParcel(Parcel in) {
            return new Marketplace(in);
        }

        @Override
        public Marketplace[] newArray(int size) {
            return new Marketplace[size];
        }
    };

    public int getID() {
        // Uses whichever id is larger: market_place_id 0 with id 12 gives 12, market_place_id 7
        // with id 3 gives 7, and equal values give that value.
        int finalID = market_place_id;
        if (finalID < id) {
            finalID = id;
        }
        return finalID;
    }

    public GeneralData getGeneralName(String name) {
        // Same case-insensitive first-match lookup as InitialDataResponse.getGeneralName, but over
        // this marketplace's own list.
        if(generalData != null) {
            for(GeneralData data : generalData) {
                if(data.getData_name().equalsIgnoreCase(name)) {
                    return data;
                }
            }
        }
        return null;
    }
}
