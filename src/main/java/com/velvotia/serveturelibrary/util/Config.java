/*
 * Holds app-wide configuration in a lazily created singleton: the API token, app id, name and
 * version set by initConfig, plus the default and selected marketplace with their initial data and
 * attribute responses. Name and version are also stored through DataManager, so the getters fall
 * back to the stored values when the static fields are unset in the current process. Brand code
 * and brand id getters use the selected marketplace's response when the user is logged in, and
 * otherwise combine every marketplace in the default response. Setting the selected marketplace's
 * data also reinitializes the EmployStream service with that data's mobile partners.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;

import com.velvotia.serveturelibrary.employstream.EmployStreamServer;
import com.velvotia.serveturelibrary.model.response.GeneralData;
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.Marketplace;

import java.util.ArrayList;
import java.util.Arrays;

public class Config {
    /**
     * The order of marketplaces in the default initialDataResponse will affect the order of returning
     * Brand Codes or Any marketplace detail.
     */


    private static String APP_NAME;
    private static String appVersion;
    public final int distanceLimitInMeters = 100;
    public static int DEVICE_TYPE = 2;
    /**
     * Overwritten by initConfig.
     */
    private static String API_TOKEN = "YOUR_API_TOKEN";
    private static int APP_ID = 3;
    private InitialDataResponse defaultInitialDataResponse;
    private InitialDataResponse selectedMarketplaceInitialDataResponse;

    private InitialAttributesResponse selectedMarketplaceInitialAttributesResponse;
    /**
     * config of the default Marketplace.
     */

    private Marketplace defaultMarketplace;
    private Marketplace selectedMarketplace;
    private InitialAttributesResponse defaultInitialAttributesResponse;

    private static Config configInstance;

    private Config() {
    }

    public static Config getInstance() {
        // Created on the first call; later calls return the same instance.
        if (configInstance == null) {
            configInstance = new Config();
        }
        return configInstance;
    }

    /**
     * Token, app id, name and version are static, so the last call wins for all callers; name and
     * version are also persisted for getAppVersion and getAppName.
     */
    public void initConfig(String token, Marketplace defaultMarketplace, int appId, String appName, String appVersion) {
        API_TOKEN = token;
        APP_ID = appId;
        APP_NAME = appName;
        Config.appVersion = appVersion;
        this.defaultMarketplace = defaultMarketplace;
        DataManager.putStringValueWithKey("app_name", appName);
        DataManager.putStringValueWithKey("app_version", appVersion);
    }

    public static String getAppVersion() {
        // The static field wins; the DataManager value is used only when it is null.
        return appVersion != null ? appVersion : DataManager.stringValueWithKey("app_version");
    }

    public Marketplace getDefaultMarketplace() {
        return defaultMarketplace;
    }

    public void setSelectedMarketplace(Marketplace selectedMarketplace) {
        this.selectedMarketplace = selectedMarketplace;
    }

    public Marketplace getSelectedMarketplace() {
        return selectedMarketplace;
    }

    public void setDefaultInitialDataResponse(InitialDataResponse defaultInitialDataResponse) {
        this.defaultInitialDataResponse = defaultInitialDataResponse;
    }

    public InitialDataResponse getDefaultInitialDataResponse() {
        return defaultInitialDataResponse;
    }

    public void setSelectedMarketplaceInitialDataResponse(InitialDataResponse selectedMarketplaceInitialDataResponse) {
        this.selectedMarketplaceInitialDataResponse = selectedMarketplaceInitialDataResponse;
        // Runs on every set, including null, which passes null partners to the service.
        EmployStreamServer.Companion.initializeESService(selectedMarketplaceInitialDataResponse != null ? selectedMarketplaceInitialDataResponse.mobilePartners : null);
    }

    public InitialDataResponse getSelectedMarketplaceInitialDataResponse() {
        return selectedMarketplaceInitialDataResponse;
    }

    public void setSelectedMarketplaceInitialAttributesResponse(InitialAttributesResponse selectedMarketplaceInitialAttributesResponse) {
        this.selectedMarketplaceInitialAttributesResponse = selectedMarketplaceInitialAttributesResponse;
    }

    public InitialAttributesResponse getSelectedMarketplaceInitialAttributesResponse() {
        return selectedMarketplaceInitialAttributesResponse;
    }

    public InitialAttributesResponse getDefaultInitialAttributesResponse() {
        return defaultInitialAttributesResponse;
    }

    public void setDefaultInitialAttributesResponse(InitialAttributesResponse defaultInitialAttributesResponse) {
        this.defaultInitialAttributesResponse = defaultInitialAttributesResponse;
    }

    public String getApiToken() {
        return API_TOKEN;
    }

    public int getAppId() {
        return APP_ID;
    }

    public String keyProfession() {
        return getValueForKey("key_profession");
    }

    public String keyAttribute() {
        return getValueForKey("key_attribute");
    }

    private String getValueForKey(String keyName) {
        // Default returned when the data is missing or no entry matches. The loop does not break,
        // so the last case-insensitive match wins: entries key_profession→"nurse" then
        // KEY_PROFESSION→"doctor" give "doctor".
        String returnKeyValue = "job_position";
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            for (GeneralData generalData : selectedMarketplaceInitialDataResponse.general_data) {
                if (generalData.data_name.equalsIgnoreCase(keyName)) {
                    returnKeyValue = generalData.data_content;
                }
            }
        }
        return returnKeyValue;
    }

    public String getAppName() {
        return APP_NAME != null ? APP_NAME : DataManager.stringValueWithKey("app_name");
    }

    public boolean isMultiMarketplace() {
        // True only when the default response lists more than one marketplace; a missing response
        // or list counts as single.
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null)
            return defaultInitialDataResponse.market_place_list.size() > 1;
        return false;
    }


    public GeneralData getPrivacyPolicy() {
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            // Null when there is no selected response or it has no general data.
            return selectedMarketplaceInitialDataResponse.getGeneralName("privacy_policy");
        }
        return null;
    }

    public GeneralData getTermsAndConditions() {
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            return selectedMarketplaceInitialDataResponse.getGeneralName("terms_conditions");
        }
        return null;
    }

    public ArrayList<String> getBrandCode(Context context) {
        // Login state picks the source: the selected marketplace's codes, or codes combined from
        // every default marketplace.
        return UserAuth.isLoggedIn(context) ? getSelectedMarketplaceBrandCode() : getDefaultBrandCode();
    }

    public String getBrandId(Context context) {
        return UserAuth.isLoggedIn(context) ? getSelectedMarketplaceBrandId() : getDefaultBrandId();
    }

    public ArrayList<String> getApplicationBrandCode(Context context) {
        return UserAuth.isLoggedIn(context) ? getSelecteMarketplaceApplicationBrandCode() : getDefaultApplicationBrandCode();
    }

    /**
     * Joins the brandId of each marketplace in list order with commas, e.g. ids "12" and "34" give
     * "12,34"; marketplaces without one are skipped.
     */
    public String getDefaultBrandId() {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            StringBuilder brandId = new StringBuilder();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if (marketplace.generalData != null &&
                        marketplace.getGeneralName("brandId") != null) {
                    if (brandId.length() > 0) {
                        brandId.append(',');
                    }
                    brandId.append(marketplace.getGeneralName("brandId").getData_content());
                }
            }
            // Null rather than an empty string when no marketplace had a brandId.
            return brandId.length() == 0 ? null : brandId.toString();
        }
        return null;
    }

    private String getSelectedMarketplaceBrandId() {
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            if (selectedMarketplaceInitialDataResponse.getGeneralName("brandId") != null) {
                return selectedMarketplaceInitialDataResponse.getGeneralName("brandId").getData_content();
            }
        }
        return null;
    }


    /**
     * Concatenates each marketplace's comma-separated job_brand_code in list order, keeping
     * duplicates: "A,B" and "B,C" give [A, B, B, C]. Returns an empty list when none has the
     * entry, and null only when the response or list is missing.
     */
    private ArrayList<String> getDefaultBrandCode() {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            ArrayList<String> brandCodeList = new ArrayList<>();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if (marketplace.generalData != null &&
                        marketplace.getGeneralName("job_brand_code") != null) {
                    // split(",") does not trim, so "A, B" yields "A" and " B"; trailing empty
                    // pieces are dropped.
                    brandCodeList.addAll(Arrays.asList(marketplace.getGeneralName("job_brand_code").getData_content().split(",")));
                }
            }
            return brandCodeList;
        }
        return null;
    }

    /**
     * Same combining rules as getDefaultBrandCode, applied to the app_brand_code entry.
     */
    private ArrayList<String> getDefaultApplicationBrandCode() {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            ArrayList<String> applicationBrandCodeList = new ArrayList<>();
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if (marketplace.generalData != null && marketplace.getGeneralName("app_brand_code") != null) {
                    applicationBrandCodeList.addAll(Arrays.asList(marketplace.getGeneralName("app_brand_code").getData_content().split(",")));
                }
            }
            return applicationBrandCodeList;
        }
        return null;
    }

    private ArrayList<String> getSelectedMarketplaceBrandCode() {
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            if (selectedMarketplaceInitialDataResponse.getGeneralName("job_brand_code") != null) {
                String brandCodeList = selectedMarketplaceInitialDataResponse.getGeneralName("job_brand_code").getData_content();
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size, so callers can
                // add to or remove from the result.
                return new ArrayList<>(Arrays.asList(brandCodeList.split(",")));
            }
        }
        return null;
    }

    /**
     * Same as getSelectedMarketplaceBrandCode but reads app_brand_code; null when the selected
     * data or entry is missing.
     */
    private ArrayList<String> getSelecteMarketplaceApplicationBrandCode() {
        if (selectedMarketplaceInitialDataResponse != null && selectedMarketplaceInitialDataResponse.general_data != null) {
            if (selectedMarketplaceInitialDataResponse.getGeneralName("app_brand_code") != null) {
                String brandCodeList = selectedMarketplaceInitialDataResponse.getGeneralName("app_brand_code").getData_content();
                return new ArrayList<>(Arrays.asList(brandCodeList.split(",")));
            }
        }
        return null;
    }

    /**
     * Returns the id of the first default marketplace, in list order, whose job_brand_code list
     * contains brandCode exactly (case-sensitive), or -1 if none does. Example: "B" against "A,B"
     * (id 5) and "B,C" (id 7) gives 5.
     */
    public int getMarketPlaceId(String brandCode) {
        if (defaultInitialDataResponse != null && defaultInitialDataResponse.market_place_list != null) {
            for (Marketplace marketplace : defaultInitialDataResponse.market_place_list) {
                if (marketplace.generalData != null && marketplace.getGeneralName("job_brand_code") != null) {
                    if (Arrays.asList(marketplace.getGeneralName("job_brand_code").getData_content().split(",")).contains(brandCode)) {
                        return marketplace.market_place_id;
                    }
                }
            }
        }
        return -1;
    }
}
