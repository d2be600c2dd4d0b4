package com.ixvivel.cloudinstalment.model.home;

/**
 * A home banner: its image, the page it opens and whether that page needs a login (1).
 */
public class Banner {
	/**
	 * There are no setters, so these are filled by subclasses or by code in this package.
	 */
	protected String imageUrl;
	protected String url;
	protected int loginRequired;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getLoginRequired() {
		return loginRequired;
	}
}
