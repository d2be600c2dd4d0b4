package com.ixvivel.cloudinstalment.model;

/**
 * The signed-in user: id, name, credit level, face picture address and role (0 not chosen yet,
 * 1 student, 2 adult).
 */
public class User {
	public String id;
	public String name;
	public String creditLevel;
	public String faceUrl;
	/**
	 * Saved by the WeChat login under the int pref "userIdcard".
	 */
	public int role;
}
