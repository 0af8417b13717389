/*
 * Names the commands used in this package and wraps one into an Intent extra under "command",
 * aimed at a given component class.
 */
package app.message;

import android.content.Context;
import android.content.Intent;

public enum Command {
	InitLogin,GetQRCODE,WaitScan, Login,GetGroupList, LoginOut,SendGroupMessage,SendSessMessage ,SendBuddyMessage,GetMessageList,StopSystemThread,StartSystemThread,StartGroupMemberThread,stopGroupMemberThread;
	/**
	 * An enum constant is Serializable, so putExtra stores it as a serializable extra.
	 */
	public static final Intent createIntent(Context ctx, Class cls, Command cmd) {
		Intent i = new Intent(ctx, cls);
		i.putExtra("command", cmd);
		return i;
	}
}
