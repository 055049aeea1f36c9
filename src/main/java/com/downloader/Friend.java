/*
 * Plain record of one user or group, filled field by field by FriendListHandler.
 */
package com.downloader;

public final class Friend
{
	public String firstName;
	public String lastName;
	public String photoUrl;

	public int uid;
}
