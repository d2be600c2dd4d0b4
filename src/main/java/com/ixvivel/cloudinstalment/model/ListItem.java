package com.ixvivel.cloudinstalment.model;

/**
 * A row of data; the signed-in user is kept as one: title is the user id, subtitle the user name,
 * linkUrl the credit level, imageUrl the face picture and count the id-card state.
 */
public class ListItem {
	public String title;
	public String subtitle;
	public String linkUrl;
	public String imageUrl;
	public int count;
}
