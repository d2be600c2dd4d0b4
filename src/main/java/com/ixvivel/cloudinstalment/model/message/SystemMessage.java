package com.ixvivel.cloudinstalment.model.message;

import com.ixvivel.cloudinstalment.bean.message.SystemMessageInfo;

/**
 * A system notice as the system-message screen fills it.
 */
public class SystemMessage extends SystemMessageInfo {
	/**
	 * id has no getter; time, content, status and link are SystemMessageInfo's fields, set here.
	 */
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
