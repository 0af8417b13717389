/*
 * Robolectric tests that log in through Host and ChatServer, write SQConfig.cfg templates, drive
 * group events with ChatServer.ctl, and poll its log of sent text to check what the group monitor
 * announced. Each test starts logged in with the plugin installed and logs out afterwards.
 */
package com.talnonex.setqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.core.JoinGroupSettings;
import app.message.Command;

import com.talnonex.plugin.AppInfo;
import com.talnonex.plugin.AppManager;
import com.talnonex.service.SQService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.EchoPlugin;
import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class GroupMonitorTest {
	private final Host host = new Host();

	@Before
	public void logIn() throws Exception {
		JoinGroupSettings.setAllowJoin(1001, true);
		host.withPlugin().login();
	}

	@After
	public void logOut() {
		host.close();
	}

	/**
	 * Arguments alternate between key and value, so an odd count throws
	 * ArrayIndexOutOfBoundsException; the file is rewritten whole, so each call replaces every
	 * earlier setting.
	 */
	private static void config(String... pairs) throws Exception {
		Properties settings = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			settings.setProperty(pairs[i], pairs[i + 1]);
		}
		new File(Client.baseDir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(Client.baseDir, "SQConfig.cfg"))) {
			settings.store(out, null);
		}
	}

	private void startMonitor() throws Exception {
		host.app.startService(Command.createIntent(host.app, SQService.class, Command.StartGroupMemberThread));
		// Pumps for four seconds so the started worker has time to run before events are sent.
		host.waitFor(4);
	}

	@Test
	public void aPluginStartsTheMonitorAndJoinsAndLeavesAreAnnounced() throws Exception {
		config("join", "欢迎[nick]([qq],[性别])加入[groupName]，本群现有[memberCount]人", "leave", "[nick]离开了[group]");
		// Only the echo plugin stays enabled, so the group message reaches it alone.
		for (AppInfo app : AppManager.getApps()) {
			app.setEnabled(EchoPlugin.PACKAGE.equals(app.getPackage()));
		}
		ChatServer.ctl("say?group=300001&from=400001&text=开启监控");
		host.requireSent("group 1001: 你说了4个字：开启监控", 15);
		host.waitFor(4);
		ChatServer.ctl("join?group=300001&uin=6005&number=400005&nick=新$1人&gender=female");
		host.requireSent("group 1001: 欢迎新$1人(400005,女)加入测试群，本群现有4人", 15);
		ChatServer.ctl("leave?group=300001&uin=6005");
		host.requireSent("group 1001: 新$1人离开了300001", 15);
	}

	@Test
	public void aChangedCardIsAnnouncedOnlyWhileCardMonitorIsOn() throws Exception {
		// With card_monitor false, the change to 阿明A must go unannounced, which the final
		// assertFalse checks.
		config("card", "[nick]改了名片:[oldcard]->[card]", "card_monitor", "false");
		startMonitor();
		ChatServer.ctl("card?group=300001&uin=6001&card=阿明A");
		host.waitFor(4);
		// Rewriting the file mid-test relies on the monitor reading its settings again before the
		// next card change.
		config("card", "[nick]改了名片:[oldcard]->[card]", "card_monitor", "true");
		ChatServer.ctl("card?group=300001&uin=6001&card=阿明B");
		host.requireSent("阿明改了名片:阿明A->阿明B", 15);
		assertFalse(ChatServer.ctl("sent").contains("->阿明A"));
	}

	@Test
	public void theRobotGreetsANewGroupAlone() throws Exception {
		config("robot_join", "大家好，这里是[groupName]，本群[memberCount]人");
		startMonitor();
		String number = ChatServer.ctl("addgroup?name=新开的群").replace("added ", "");
		host.requireSent("大家好，这里是新开的群，本群1人", 15);
		host.waitFor(2);
		String sent = ChatServer.ctl("sent");
		// Equal first and last positions mean the greeting text appears exactly once, since
		// requireSent already found it.
		assertEquals(sent.indexOf("大家好，这里是"), sent.lastIndexOf("大家好，这里是"));
		// A split with limit -1 keeps trailing pieces, so pieces minus one counts occurrences; for
		// example, "added 300002" gives group 1000 + 300002 - 300000 = 1002.
		assertEquals(1, sent.split("group " + (1000 + Long.parseLong(number) - 300000) + ": 大家好", -1).length - 1);
	}
}
