/*
 * Keeps per-session provider state in one eagerly built singleton: the logged-in user and profile
 * response, the chosen sort option, the user's skills and the skills selected as a filter, plus a
 * typed-in address point. Sort option and selected skills are stored through DataManager under
 * keys prefixed with the user's email, restored in onLoggedIn and reset in memory by onLoggedOut.
 * init must run before onLoggedIn, because login needs the Context to check location permission.
 * getLocationBySortOption turns the sort option into the point used to find nearby sessions.
 */
package com.velvotia.serveturelibrary.provider;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.provider.presenter.IProviderAvailableSessionsSortFilterScreen;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class SessionManager {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SessionManager instance = new SessionManager();
    private LatLng userAddressLatLng = null;
    private Context context;
    private SessionManager() {}

    private IProviderAvailableSessionsSortFilterScreen.SortOption sortOption = IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_LOCATION;

    private List<ListChoice> selectedSkills;
    private List<ListChoice> skills;

    private UserProfile currentUser = null;
    private ProfileInfoResponse currentUserResponse = null;

    public static SessionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;

    }

    public void onLoggedIn(UserProfile currentUser) {
        // The key joins the email with the setting name, so each account on a device keeps its own
        // sort choice.
        int sortValue = DataManager.integerValueWithKey(UserAuth.getEmail() + "_" + "sortOption");
        sortOption = IProviderAvailableSessionsSortFilterScreen.SortOption.getSortOptionByValue(sortValue);
        // Sorting by location needs the device position, so without permission the restored choice
        // falls back to sorting by address.
        if (sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_LOCATION) {
            if (!LocationUtil.checkLocationPermission(context)) {
                sortOption = IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_ADDRESS;
            }
        }

        this.currentUser = currentUser;
        // A null default separates "never saved" from an empty saved set: an empty set restores no
        // selected skills, while null selects them all.
        Set<String> savedSkillIds = DataManager.stringSetWithKey(UserAuth.getEmail() + "_" + "selectedSkills", null);
        skills = getSkillsFromUser(currentUser);
        if (savedSkillIds != null) {
            selectedSkills = new ArrayList<>();
            for (ListChoice skill : skills) {
                // Saved selections are matched by choice name, not id, so every skill whose name
                // is in the set is selected, duplicates included.
                if (savedSkillIds.contains(skill.getName())) {
                    selectedSkills.add(skill);
                }
            }
        } else {
            // With no saved set every skill starts selected, and setSelectedSkills also writes
            // that full set back to storage.
            setSelectedSkills(skills);
        }

    }

    public void onLoggedOut() {
        userAddressLatLng = null;
        sortOption = IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_LOCATION;
        selectedSkills = new ArrayList<>();
        DataManager.removeDataForKeyImmediately("_selectedSkills");
    }

    public IProviderAvailableSessionsSortFilterScreen.SortOption getSortOption() {
        return sortOption;
    }

    public void setSelectedSkills(List<ListChoice> selectedSkills) {
        this.selectedSkills = selectedSkills;
        // Only names are stored; onLoggedIn maps them back to the user's current skill choices, so
        // names no longer offered drop out.
        HashSet savedSkillsID = new HashSet<>();
        for (ListChoice skill : selectedSkills) {
            savedSkillsID.add(skill.getName());
        }
        String userName = UserAuth.getEmail() + "_" + "selectedSkills";
        DataManager.putStringSetWithKey(userName, savedSkillsID);
    }

    public List<ListChoice> getSelectedSkills() {
        if (selectedSkills == null) {
            return new ArrayList<>();
        } else {
            // Returns a copy, so callers can edit the list without changing the stored selection;
            // the result is never null.
            return new ArrayList<>(selectedSkills);
        }
    }

    public List<ListChoice> getSkills() {
        return skills;
    }


    public void setSortOption(IProviderAvailableSessionsSortFilterScreen.SortOption sortOption) {
        this.sortOption = sortOption;
        DataManager.putIntegerValueWithKey(UserAuth.getEmail() + "_" + "sortOption", sortOption.value);
    }

    private List<ListChoice> getSkillsFromUser(UserProfile currentUser) {
        List<ListChoice> skills = new ArrayList<>();
        // currentUser must be non-null and have a non-null professional field list.
        List<DynamicField> dynamicFields = currentUser.getProfessionalDynamicFields();

        for (DynamicField field : dynamicFields) {
            if (!field.getName().equalsIgnoreCase("skill")) {
                continue;
            }

            if (field instanceof SingleListDynamicField) {
                skills.addAll(((SingleListDynamicField)field).getChoiceList());
            } else if (field instanceof MultiListDynamicField) {
                skills.addAll(((MultiListDynamicField)field).getChoiceList());
            }

            // Stops at the first field named skill, matched case-insensitively, even when it is
            // neither list type, which then leaves the skill list empty.
            break ;
        }

        return skills;
    }

    /**
     *
     * @return LatLng of user's location / user's input address / null - get list of sessions near user's location / address / all
     */
    public LatLng getLocationBySortOption() {
        if (sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_LOCATION) {
            return LocationUtil.getUserLocation();
        } else if (sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_ADDRESS) {
            return userAddressLatLng;
        } else {
            return null;
        }
    }

    public void setUserLatLng(LatLng userAddressLatLng) {
        this.userAddressLatLng = userAddressLatLng;
    }

    public UserProfile getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUserResponse(ProfileInfoResponse currentUserJson) {
        this.currentUserResponse = currentUserJson;
    }

    @Nullable
    public ProfileInfoResponse getCurrentUserResponse() {
        return currentUserResponse;
    }
}
