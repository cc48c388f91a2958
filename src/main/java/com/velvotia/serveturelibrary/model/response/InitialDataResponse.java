/*
 * Top-level response holding marketplaces, API credential info, general name and content data, and
 * mobile partner details. Each lookup method scans one list and returns the first entry that
 * matches a name or id. It returns null when that list is absent or nothing matches, so callers
 * must handle null.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.Credential;

import java.util.HashMap;
import java.util.List;

public class InitialDataResponse extends BaseResponse {

    public List<Marketplace> market_place_list;

    @SerializedName("api_info")
    private List<ApiInfo> apiInfoList;

    public List<Marketplace> getMarketplaces() { return market_place_list; }

    @SerializedName("general_data")
    public List<GeneralData> general_data;

    @SerializedName("mobile_partners")
    public List<MobilePartner> mobilePartners;

    public List<GeneralData> getGeneralData() {
        return general_data;
    }

    public String getKeyAttribute() {
        if (general_data != null) {
            for (GeneralData data : general_data) {
                // The name match here is case-sensitive, unlike getGeneralName, so only an exact
                // "key_attribute" counts; the first such entry wins.
                if (data.getData_name().equals("key_attribute")) {
                    return data.getData_content();
                }
            }
        }
        return null;
    }


    public GeneralData getGeneralName(String name) {
        if(general_data != null) {
            for(GeneralData data : general_data) {
                // Case-insensitive: both "KEY_ATTRIBUTE" and "key_attribute" match, and the first
                // match wins.
                if(data.getData_name().equalsIgnoreCase(name)) {
                    return data;
                }
            }
        }
        return null;
    }

    public List<ApiInfo> getApiInfoList() {
        return apiInfoList;
    }

    public List<Credential> getCredentialsForID(int id){
        // Returns the credentials of the first ApiInfo whose id equals the argument, so later
        // entries with the same id are never reached.
        if(apiInfoList!=null){
            for(ApiInfo apiInfo: apiInfoList){
                if(apiInfo.getApiId()==id)
                    return apiInfo.getCredentials();
            }
        }
        return null;
    }

    public HashMap<String, Object> getPartnerInfoForMobilePartnerID(int id) {
        // Same first-match rule for partner ids, returning that partner's info map.
        if (mobilePartners != null) {
            for(MobilePartner mobilePartner: mobilePartners){
                if(mobilePartner.getPartnerId()==id)
                    return mobilePartner.getPartnerInfo();
            }
        }
        return null;
    }
}
