package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Answer of rxLogin: the session token, who the user is, and the data the app needs at start.
 * enterprise_info is null for users outside an enterprise.
 */
public class UserResponse extends BaseResponse implements Parcelable {

    private String token;
    private int userType;
    private int loginStatus;
    private int availableStatus;
    private int status;
    private boolean isFirstLogin;
    public Marketplace market_place_info;
    public EnterpriseInfo enterprise_info;
    @SerializedName("api_info")
    private List<ApiInfo> apiInfoList;
    private ConfigInfo configInfo;
    private List<StratusLocation> locationList;
    private List<PermissionInfo> permissionInfo;

    public String getToken() {
        return token;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isRequester() {
        return userType == UserAuth.USER_TYPE_REQUESTER;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public List<ApiInfo> getApiInfoList() {
        return apiInfoList;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public List<StratusLocation> getLocationList() {
        return locationList;
    }

    public List<PermissionInfo> getPermissionInfo() {
        return permissionInfo;
    }

    public static class EnterpriseInfo {
        public long id;
        public String name;
    }

    public static class PermissionInfo {
        private int privilegeId;

        public int getPrivilegeId() {
            return privilegeId;
        }
    }

    /**
     * The parcel holds the response as JSON, so every field, including the nested lists, comes
     * back as the server sent it.
     */
    protected UserResponse(Parcel in) {
        // Gson fills this instance, so the inherited fields are restored as well.
        UserResponse copy = new GsonBuilder()
                .registerTypeAdapter(UserResponse.class, new InstanceCreator<UserResponse>() {
                    @Override
                    public UserResponse createInstance(Type type) {
                        return UserResponse.this;
                    }
                })
                .create()
                .fromJson(in.readString(), UserResponse.class);
        token = copy.token;
        userType = copy.userType;
        loginStatus = copy.loginStatus;
        availableStatus = copy.availableStatus;
        status = copy.status;
        isFirstLogin = copy.isFirstLogin;
        market_place_info = copy.market_place_info;
        enterprise_info = copy.enterprise_info;
        apiInfoList = copy.apiInfoList;
        configInfo = copy.configInfo;
        locationList = copy.locationList;
        permissionInfo = copy.permissionInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };
}
