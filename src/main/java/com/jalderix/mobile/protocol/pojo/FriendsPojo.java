/*
 * Gson target for the contact reply. It holds the father entry and lists of Friends by category,
 * plus groups with their members, the image server and last_time.
 */
package com.jalderix.mobile.protocol.pojo;

import com.quabevia.im.data.Friends;

import java.util.List;

public class FriendsPojo extends BasePojo {
	public String img_server;
	public String last_time;
	public Friends father;
	public List<Friends> friend;
	public List<Friends> subscription;
	public List<Friends> child;
	public List<Group> group;
	public List<Friends> friend_auth;
	public List<Friends> friend_del;

	/**
	 * Each group carries its own member list, which GroupPojo does not have.
	 */
	public static class Group {
		public String gid;
		public String gname;
		public String head;
		public String admin;
		public List<Friends> members;
	}
}
