/*
 * Checks the plugin list and the replies a plugin sends back through the service, using the echo
 * plugin that host.withPlugin registers. Before each test every known plugin is switched off and
 * group 1001 is allowed. Each test therefore turns the echo plugin on itself with "check 0".
 */
package com.talnonex.setqq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.core.JoinGroupSettings;

import com.talnonex.plugin.AppInfo;
import com.talnonex.plugin.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final Host host = new Host();

	@Before
	public void disablePlugins() {
		JoinGroupSettings.setAllowJoin(1001, true);
		for (AppInfo app : AppManager.getApps()) {
			app.setEnabled(false);
		}
	}

	@After
	public void logOut() {
		host.close();
	}

	private void openPlugins() throws Exception {
		host.withPlugin().login();
		host.touch("tap 插件");
		host.require("[AppUI]", 5);
		// The row shows the name, version, author and info that the echo plugin puts in its
		// ACTION_INFO reply, and it starts unticked.
		host.require("row 0: 回声插件 1.0 stand-in 数一数消息的字数再说一遍 [ ]", 5);
	}

	@Test
	public void anEnabledPluginRepliesAndADisabledOneDoesNot() throws Exception {
		openPlugins();
		host.touch("check 0");
		ChatServer.ctl("say?group=300001&from=400001&text=你好");
		// The reply counts the two characters of 你好. The server logs "group ", the group_uin, a
		// colon and then each text part after a space, which gives this line.
		host.requireSent("group 1001: 你说了2个字：你好", 15);
		host.touch("check 0");
		ChatServer.ctl("say?group=300001&from=400001&text=还在吗");
		host.waitFor(4);
		// The sent log keeps every line of the run, so this check looks for text that no other
		// test sends.
		assertFalse(ChatServer.ctl("sent").contains("还在吗"));
	}

	@Test
	public void theMuteMarkerReachesTheService() throws Exception {
		openPlugins();
		host.touch("check 0");
		ChatServer.ctl("say?group=300001&from=400001&text=全体禁言");
		// The server writes this line only when bkn equals the hash of its skey. It writes "on"
		// for any all_shutup value other than "0".
		host.requireSent("mute 1001: on", 15);
		host.requireSent("group 1001: 已全体禁言", 5);
	}

	@Test
	public void tappingAPluginShowsItsTextOrSaysItHasNone() throws Exception {
		openPlugins();
		// This broadcast carries only a package and a name, with no action text, so tapping its
		// row gives the toast for a plugin with nothing to show.
		host.app.sendBroadcast(new Intent(AppManager.ACTION_INFO).putExtra(AppManager.EXTRA_PACKAGE, "stub.plugin.mute")
				.putExtra(AppManager.EXTRA_NAME, "无声插件"));
		host.require("row 1: 无声插件", 5);
		host.touch("row 1");
		host.require("toast: 此插件没有提供可供跳转的界面或说明！", 5);
		host.touch("row 0");
		host.require("toast: 发送 开启监控、关闭监控、全体禁言 或 解除禁言 来指挥机器人", 5);
	}

	@Test
	public void aPullThatNoPluginAnswersTimesOut() throws Exception {
		// Logging in without withPlugin leaves no receiver to answer the query, so the pull can
		// only time out.
		host.login();
		host.touch("tap 插件");
		host.touch("pull");
		host.require("toast: 加载超时！", 20);
	}

	@Test
	public void leavingBeforeAPullTimesOutStaysQuiet() throws Exception {
		host.login();
		host.touch("tap 插件");
		host.touch("pull");
		host.touch("back");
		// If the timeout reached the closed screen and failed, the crash toast checked by the
		// uncaught-exception test would appear in the transcript.
		host.waitFor(17);
		assertTrue(host.transcript.indexOf("程序发生异常") < 0);
	}
}
