package com.velvotia.serveturelibrary.provider.model;

import android.os.Parcel;

import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

/**
 * Holds the profile info the edit screen starts from. Each call to getProfileInfoListCopy gives a
 * deep copy, so edits never reach the original list.
 */
public class EditProfileController {

    private final List<ProfileInfo> profileInfoList;

    public EditProfileController(List<ProfileInfo> profileInfoList) {
        this.profileInfoList = profileInfoList;
    }

    public List<ProfileInfo> getProfileInfoListCopy() {
        if (profileInfoList == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(profileInfoList);
            parcel.setDataPosition(0);
            return parcel.createTypedArrayList(ProfileInfo.CREATOR);
        } finally {
            parcel.recycle();
        }
    }
}
