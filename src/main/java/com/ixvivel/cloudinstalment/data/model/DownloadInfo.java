package com.ixvivel.cloudinstalment.data.model;

import com.ixvivel.cloudinstalment.model.home.Banner;

/**
 * The home banner as the home screen fills it: path is the image, id the login flag.
 */
public class DownloadInfo extends Banner {

	public void setPath(String path) {
		imageUrl = path;
	}

	public String getPath() {
		return imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(int id) {
		loginRequired = id;
	}
}
