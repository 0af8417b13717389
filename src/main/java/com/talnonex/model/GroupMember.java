/*
 * Plain mutable record of one group member; callers fill its public fields directly.
 */
package com.talnonex.model;

public class GroupMember {
	public long id;
	public int clientType;
	public int stat;
	public String nick;
	public String gender;
	public String country;
	public String province;
	public String city;
	public int vipLevel;
	public boolean isVip;
	public String card;
}
