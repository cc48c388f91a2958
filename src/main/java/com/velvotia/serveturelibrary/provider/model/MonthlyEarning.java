/*
 * Holds one month's earnings row: a label, the integer amount, and a display string built once in
 * the constructor. The string uses the configured currency symbol, or "$" when none is configured.
 */
package com.velvotia.serveturelibrary.provider.model;

import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

public class MonthlyEarning {
    String name;
    String moneyDisplay;
    int amount;


    public MonthlyEarning(String name, int amount) {
        this.name = name;
        this.amount = amount;
        String moneySymbol = DataManager.configInfo.getCurrencyType();
        if (moneySymbol == null) {
            moneySymbol = "$";
        }
        // The display string is fixed here, so a later change to the configured currency does not
        // update existing instances.
        this.moneyDisplay = ViewUtil.createMoneyString(moneySymbol, amount);
    }

    public String getName() {
        return name;
    }

    public String getMoneyDisplay() {
        return moneyDisplay;
    }

    public int getAmount() {
        return amount;
    }
}
