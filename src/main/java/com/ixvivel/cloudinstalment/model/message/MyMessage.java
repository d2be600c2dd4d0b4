package com.ixvivel.cloudinstalment.model.message;

import com.ixvivel.cloudinstalment.bean.message.MessageInfo;

/**
 * A row of "my messages" as the message screen fills it.
 */
public class MyMessage extends MessageInfo {
	/**
	 * Title, content, logo, time and unread belong to MessageInfo; this class adds setters for
	 * them, plus its own id and link.
	 */
	private String id;
	private String link;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
