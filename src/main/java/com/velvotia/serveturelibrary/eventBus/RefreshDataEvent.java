/*
 * Carries which data set to refresh, as one of the TYPE constants, along with an optional action
 * string and a flag to skip refreshing the list. Each type setter overwrites dataToRefresh, so the
 * last call wins. setAction with ACTION_REMOVE sets the type to TYPE_AVAILABLE.
 */
package com.velvotia.serveturelibrary.eventBus;

public class RefreshDataEvent {

	public static final int TYPE_AVAILABLE = 1;
	public static final int TYPE_MY_SESSIONS = 2;
	public static final int TYPE_AVAILABLE_INTERESTS = 3;
	public static final int TYPE_MY_INTERESTS = 4;
	public static final int TYPE_MY_EXTERNAL_JOBS = 5;
	public static final int TYPE_MY_BH_JOBS = 6;
	public static final int TYPE_MY_RGS_JOBS = 7;
	public static final String ACTION_REMOVE = "REMOVE";

	/**
	 * Stays -1 until a type setter or a remove action runs.
	 */
	int dataToRefresh = -1;

	private boolean noRefreshList;
	
	public void setNoRefreshList(boolean noRefreshList){
		this.noRefreshList = noRefreshList;
	}
	
	public boolean getNoRefreshList(){
		return noRefreshList;
	}
	
	public void setTypeAvailable(){
		dataToRefresh = TYPE_AVAILABLE;
	}
	
	public void setTypeMyExternalJobs(){
		dataToRefresh = TYPE_MY_EXTERNAL_JOBS;
	}
	
	public void setTypeMyBhJobs(){
		dataToRefresh = TYPE_MY_BH_JOBS;
	}
	
	public void setTypeMyRgsJobs(){
		dataToRefresh = TYPE_MY_RGS_JOBS;
	}

	
	/**
	 * This sets TYPE_MY_SESSIONS, whatever the method name suggests.
	 */
	public void setTypeAllSessions(){
		dataToRefresh = TYPE_MY_SESSIONS;
	}
	
	public void setTypeAllAvailableInterests(){
		dataToRefresh = TYPE_AVAILABLE_INTERESTS;
	}
	
	public void setTypeAllMyInterests(){
		dataToRefresh = TYPE_MY_INTERESTS;
	}
	
	public int getDataToRefresh(){
		return dataToRefresh;
	}

	public void setAction(String action){
		this.action = action;

		// A remove action overrides any type chosen earlier. A type setter called after it
		// replaces TYPE_AVAILABLE again.
		if(action.equals(ACTION_REMOVE)){ // set type available in the case of remove
			setTypeAvailable();
		}
	}

	private String action;
}
