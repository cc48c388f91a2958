/*
 * Looks up ProfileInfo entries in a supplied list by exact name, returning the first match's raw
 * entry, its data as a string, or the name of its selected choice.
 */
package com.velvotia.serveturelibrary.model;

import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.util.List;

public class ProfileInfoManager {
    private List<ProfileInfo> profileInfos;

    public ProfileInfoManager(List<ProfileInfo> profileInfos) {
        this.profileInfos = profileInfos;
    }

    public String get(String name) {
        for (ProfileInfo info : profileInfos) {
            if (info.getName().equals(name)) {
                // A JSON null maps to a Java null here, so the caller gets null instead of
                // getAsString failing on a JsonNull.
                if(info.getData().isJsonNull()) {
                    return null;
                }
                return info.getData().getAsString();
            }
        }
        return null;
    }

    public String getSelectedListChoice(String name) {
        for(ProfileInfo info : profileInfos) {
            if(info.getName().equals(name)) {
                // If an entry with this name has no selected choice, the scan goes on to later
                // entries with the same name; the first selected choice found wins, otherwise
                // null.
                for(int i = 0; i < info.getChoiceList().size(); i++) {
                    ListChoice choice = (ListChoice) info.getChoiceList().get(i);
                    if(choice.isSelected()) {
                        return choice.getName();
                    }
                }
            }
        }
        return null;
    }

    public ProfileInfo getInfo(String name) {
        for (ProfileInfo info : profileInfos) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        return null;
    }
}
