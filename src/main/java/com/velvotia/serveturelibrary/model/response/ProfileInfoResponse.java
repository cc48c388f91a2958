/*
 * Profile response carrying user type, status, external employee id, the list of profile fields, a
 * ConfigInfo block, coordinates and rating data. getMobileNumber and getEmailAddress search the
 * profile fields by name and return the value of the match. The coordinates and the field list can
 * be replaced after parsing through their setters.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileInfoResponse extends BaseResponse {

    int userType;
    int status;
    @SerializedName("ext_employee_id")
    String extEmployeeId;
    List<ProfileInfo> profileInfo;

    private ConfigInfo configInfo;
    private double latitude;
    private double longitude;

    /**
     * The boxed Double stays null when the JSON has no rating, whereas ratingCount falls back to
     * 0.
     */
    @SerializedName("average_rating")
    private Double averageRating;

    @SerializedName("rating_count")
    private int ratingCount;

    public void setProfileInfo(List<ProfileInfo> profileInfo) {
        this.profileInfo = profileInfo;
    }

    public int getUserType() {
        return userType;
    }

    public int getStatus() {
        return status;
    }

    public String getExtEmployeeId() {
        return extEmployeeId;
    }

    public List<ProfileInfo> getProfileInfo() {
        return profileInfo;
    }

    public String getMobileNumber() {
        // Finds the first field named "mobile_phone" in any case and returns its value as JSON
        // text through toString, so a JSON string comes back wrapped in quotes; it returns null
        // when no field matches and expects the profile list to be set.
        for (ProfileInfo profileInfo: profileInfo) {
            if (profileInfo.getName().equalsIgnoreCase("mobile_phone")) {
                return profileInfo.getData().toString();
            }
        }
        return null;
    }

    public String getEmailAddress() {
        // Same lookup for "email_address", with the same JSON-text result.
        for (ProfileInfo profileInfo: profileInfo) {
            if (profileInfo.getName().equalsIgnoreCase("email_address")) {
                return profileInfo.getData().toString();
            }
        }
        return null;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public int getRatingCount() {
        return ratingCount;
    }
}
