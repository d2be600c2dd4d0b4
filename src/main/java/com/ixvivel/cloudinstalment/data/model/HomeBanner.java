package com.ixvivel.cloudinstalment.data.model;

import com.ixvivel.cloudinstalment.model.home.Banner;

/**
 * The home banner as the home screen fills it.
 */
public class HomeBanner extends Banner {

	/**
	 * The fields live in Banner. This class only adds setters.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLoginRequired(int loginRequired) {
		// An int flag, set as received.
		this.loginRequired = loginRequired;
	}
}
