/*
 * Names the tab to switch to, as a main index and optional secondary and sub indexes. Indexes a
 * constructor does not take stay at -1. Being Serializable, it can be passed where a Serializable
 * value is required.
 */
package com.velvotia.serveturelibrary.eventBus.provider;

import java.io.Serializable;

public class ChangeTabEvent implements Serializable {

	private int mainTab = 0;
	private int secondaryTab = -1;
	private int subTab = -1;

	public ChangeTabEvent(int main) {
		mainTab = main;
	}

	public ChangeTabEvent(int main,int secondary) {
		mainTab = main;
		secondaryTab = secondary;
	}

	public ChangeTabEvent(int main,int secondary,int sub) {
		mainTab = main;
		secondaryTab = secondary;
		subTab = sub;
	}

	public int getMainTab() {
		return mainTab;
	}

	public int getSecondaryTab(){
		return secondaryTab;
	}

	public int getSubTab(){
		return subTab;
	}
}
