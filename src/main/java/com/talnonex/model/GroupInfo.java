package com.talnonex.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A group of the account, or a friend shown in the group list (type "friend"). Two entries are
 * equal when their uin is.
 */
public class GroupInfo {
	public long uin;
	public long code;
	public long account;
	public String name;
	public String type;
	public String memo = "";
	public long createTime;
	public long owner;
	public Map<Long, GroupMember> members = new HashMap<Long, GroupMember>();

	@Override
	public boolean equals(Object o) {
		return o instanceof GroupInfo && ((GroupInfo) o).uin == uin;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(uin).hashCode();
	}
}
