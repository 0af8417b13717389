/*
 * Holds one event parsed from a poll response. toEventCode turns its pollType into a fixed integer
 * code for callers to switch on.
 */
package app.message;

public class Message2 {
	public int retCode;
	public String pollType;
	public long senderUin;
	public long groupCode;
	public long memberUin;
	public long targetUin;
	/**
	 * Stays -1 unless parseMessages reads an account, which it does for system_message and
	 * group_admin_op.
	 */
	public long account = -1;
	public String nick;
	public long targetGroupCode;
	public String subType;
	public String ptwebqq;
	public String text;
	/**
	 * Defaults to creation time; parseMessages overwrites it for every result item, with 0 when
	 * time is absent.
	 */
	public long timestamp = System.currentTimeMillis();
	public CustomFace customFace;
	public boolean incoming=true;
	/**
	 * The codes do not follow the order of the checks: sys_g_msg is 10, and code 3 is the pollType
	 * that parseMessages assigns for retcode 116.
	 */
	public int toEventCode() {
		if (pollType != null) {
			if (pollType.equals("group_message"))
				return 0;
			else if (pollType.equals("message"))
				return 1;
			else if (pollType.equals("buddies_status_change"))
				return 2;
			else if (pollType.equals("sys_g_msg"))
				return 10;
			else if (pollType.equals("kick_message"))
				return 4;
			else if (pollType.equals("input_notify"))
				return 5;
			else if (pollType.equals("sess_message"))
				return 6;
			else if (pollType.equals("system_message"))
				return 7;
			else if (pollType.equals("group_web_message"))
				return 8;
			else if (pollType.equals("drop_online"))
				return 9;
			else if (pollType.equals(""))
				return 3;
		}
		// Reached for a null pollType or for any type not listed above.
		return -1;
	}
}
