package com.ixvivel.cloudinstalment.model.home;

/**
 * A tile of the home screen's extra area; newFlag 1 shows it as new, stored under getKey().
 */
public class MessageItem {
	protected String id;
	protected String logoUrl;
	protected String url;
	protected int needLogin;
	protected int newFlag;

	/**
	 * Returns needLogin under the same getter name that Banner uses.
	 */
	public int getLoginRequired() {
		return needLogin;
	}

	public String getUrl() {
		return url;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}

	/** the preference key the home screen keeps the flag under */
	public String getKey() {
		// The id goes in as it is: id "7" gives "index_has_new7", and a null id gives
		// "index_has_newnull".
		return "index_has_new" + id;
	}
}
