package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.provider.SessionManager;

/**
 * Presenter for choosing the skill filter and sort order of the available sessions. The choices
 * are kept, and persisted, by SessionManager.
 */
public class ProviderAvailableSessionsSortFilterPresenter extends Presenter<IProviderAvailableSessionsSortFilterScreen, Void> {

    public ProviderAvailableSessionsSortFilterPresenter(IProviderAvailableSessionsSortFilterScreen screen) {
        super(screen, null);
    }

    /**
     * Shows every skill of the current user with the current selection and sort option.
     */
    public void onScreenCreated() {
        SessionManager sessionManager = SessionManager.getInstance();
        screen.showSkillsWithSortOptions(sessionManager.getSkills(), sessionManager.getSelectedSkills(),
                sessionManager.getSortOption());
    }

    /**
     * Stores the screen's selection and closes it with RESULT_OK, so the caller re-applies the
     * filter and sort.
     */
    public void onDoneButtonClicked() {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setSelectedSkills(screen.getSelectedSkills());
        sessionManager.setSortOption(screen.getSelectedSortOption());
        screen.closeWithOkResult();
    }
}
