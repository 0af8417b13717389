/*
 * Stand-in plugin app. It answers SQ's query with its description and replies to each message it
 * gets: the reply counts the message's characters and repeats it. A few texts are commands to the
 * robot: 开启监控 / 关闭监控 start and stop the group monitor, 全体禁言 / 解除禁言 mute and unmute
 * the group. On a phone it would be its own app; here the host registers its receiver.
 */
package plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.message.Command;

import com.talnonex.plugin.AppManager;
import com.talnonex.service.SQService;

public class EchoPlugin extends BroadcastReceiver {
	public static final String PACKAGE = "stub.plugin.echo";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppManager.ACTION_QUERY.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(AppManager.ACTION_INFO).putExtra(AppManager.EXTRA_PACKAGE, PACKAGE)
					.putExtra(AppManager.EXTRA_NAME, "回声插件").putExtra(AppManager.EXTRA_AUTHOR, "stand-in")
					.putExtra(AppManager.EXTRA_VERSION, "1.0")
					.putExtra(AppManager.EXTRA_INFO, "数一数消息的字数再说一遍")
					.putExtra(AppManager.EXTRA_ACTION, "发送 开启监控、关闭监控、全体禁言 或 解除禁言 来指挥机器人"));
			return;
		}
		String type = intent.getStringExtra(AppManager.EXTRA_POLL_TYPE);
		String text = intent.getStringExtra(AppManager.EXTRA_TEXT);
		long from = intent.getLongExtra(AppManager.EXTRA_SENDER_UIN, -1);
		if (text == null) {
			return;
		}
		if (text.equals("开启监控") || text.equals("关闭监控")) {
			command(context, text.equals("开启监控") ? Command.StartGroupMemberThread : Command.stopGroupMemberThread);
		}
		String[] reply = {"你说了" + text.length() + "个字：" + text};
		if ("group_message".equals(type) && (text.equals("全体禁言") || text.equals("解除禁言"))) {
			reply = new String[] {"", String.valueOf(from), text.equals("全体禁言") ? "0" : "1", "已" + text};
		}
		if ("group_message".equals(type)) {
			send(context, Command.SendGroupMessage, from, reply);
		} else if ("message".equals(type)) {
			send(context, Command.SendBuddyMessage, from, reply);
		} else if ("sess_message".equals(type)) {
			send(context, Command.SendSessMessage, intent.getLongExtra(AppManager.EXTRA_TARGET_UIN, -1), reply);
		}
	}

	private static void command(Context context, Command command) {
		context.startService(Command.createIntent(context, SQService.class, command));
	}

	private static void send(Context context, Command command, long uin, String[] message) {
		context.startService(Command.createIntent(context, SQService.class, command).putExtra("uin", uin)
				.putExtra("message", message));
	}
}
