package com.ixvivel.cloudinstalment.data.model;

/**
 * The extra-area tile as the home screen fills it.
 */
public class MessageItem extends com.ixvivel.cloudinstalment.model.home.MessageItem {

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}
}
