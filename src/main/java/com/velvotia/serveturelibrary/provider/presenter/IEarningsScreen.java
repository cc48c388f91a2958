package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;

/**
 * View contract for EarningsPresenter. updateUI redraws from the presenter's current totals.
 */
public interface IEarningsScreen extends ApplicationScreen {
    void updateUI();
}
