/*
 * A view contract for sorting and filtering available sessions. The caller supplies the skills,
 * the preselected skills and the current sort option, then reads back the user's chosen skills and
 * sort option. SortOption pairs each choice with an integer code.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

public interface IProviderAvailableSessionsSortFilterScreen extends ApplicationScreen {
    void closeWithOkResult();
    void showSkillsWithSortOptions(List<ListChoice> skills, List<ListChoice> preSelectedSkills, SortOption selectedSortOption);
    List<ListChoice> getSelectedSkills();
    SortOption getSelectedSortOption();

    enum SortOption {
        SORT_BY_LOCATION(0),
        SORT_BY_ADDRESS(1),
        SORT_BY_DATE(2);

        public final int value;

        SortOption(int value) {
            this.value = value;
        }

        /**
         * The inverse of value: codes 0, 1 and 2 map back to their constants, and any other code,
         * such as 5, returns null, so callers must handle null.
         */
        public static SortOption getSortOptionByValue(int sortOption) {
            switch (sortOption) {
                case 0:
                    return SORT_BY_LOCATION;
                case 1:
                    return SORT_BY_ADDRESS;
                case 2:
                    return SORT_BY_DATE;
                default:
                    return null;
            }
        }

    }
}
