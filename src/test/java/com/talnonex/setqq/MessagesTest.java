/*
 * Logs in before each test with group 1001 allowed and 1002 not, then plays the other members
 * through ChatServer.ctl and reads what the group list and the message screen show. After each
 * test it logs out and turns the server's refuse switch off. The drop test leaves that switch on,
 * and the server is shared by the whole JVM.
 */
package com.talnonex.setqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.JoinGroupSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Host host = new Host();

	@Before
	public void logIn() throws Exception {
		JoinGroupSettings.setAllowJoin(1001, true);
		JoinGroupSettings.setAllowJoin(1002, false);
		host.login();
	}

	@After
	public void logOut() throws Exception {
		host.close();
		ChatServer.ctl("refuse?on=0");
	}

	@Test
	public void aTickedGroupsMessageReachesItsRowAndItsScreen() throws Exception {
		// This goes to the group numbered 300002, which is not ticked; the last assertion checks
		// that its text never reaches the transcript.
		ChatServer.ctl("say?group=300002&from=400003&text=没人听见");
		ChatServer.ctl("say?group=300001&from=400001&text=你好");
		host.require("row 0: 测试群 300001 1 [x]", 15);
		host.touch("row 0");
		host.require("[MessageUI]", 5);
		host.require(" (face) 阿明", 10);
		ChatServer.ctl("say?group=300001&from=400002&text=再见");
		host.require("小红", 15);
		host.require("再见", 1);
		host.touch("back");
		host.require("row 1: 闲聊群 300002 0 [ ]", 5);
		assertTrue(host.transcript.indexOf("没人听见") < 0);
	}

	@Test
	public void anAllowedFriendIsListed() throws Exception {
		JoinGroupSettings.setAllowJoin(400009, true);
		// Without a group, the server queues a plain message from a friend. If 400009 is not among
		// the roster's friends, the server answers 500 and the control call fails.
		ChatServer.ctl("say?from=400009&text=在吗");
		host.require("小李 400009 1 [ ]", 30);
	}

	@Test
	public void shutUpStopsDispatchUntilSpeak() throws Exception {
		for (String text : new String[] {"闭嘴", "听不见", "说话", "听得见"}) {
			ChatServer.ctl("say?group=300001&from=400001&text=" + text);
			// The server hands every queued event to a single poll2 reply at once. The pause lets
			// each of these messages go out in its own reply instead of several arriving together.
			host.waitFor(1.5);
		}
		host.require("row 0: 测试群 300001 2 [x]", 10);
		host.touch("row 0");
		host.require("听得见", 10);
		assertTrue(host.transcript.indexOf("听不见") < 0);
	}

	@Test
	public void aDropReconnectsAndAFailedReconnectIsReported() throws Exception {
		ChatServer.ctl("drop");
		// drop makes the next poll2 answer retcode 121 and forget the session; the app reports
		// this and then logs in again through login2.
		host.require("toast: poll2处于掉线状态:121", 10);
		ChatServer.ctl("say?group=300001&from=400001&text=又来了");
		host.require("row 0: 测试群 300001 1 [x]", 15);
		// With refusing on, the next login2 is refused, so this second drop ends in the offline
		// toast.
		ChatServer.ctl("refuse");
		ChatServer.ctl("drop");
		host.require("toast: 您已掉线！", 15);
	}

	@Test
	public void aKickShowsItsReason() throws Exception {
		ChatServer.ctl("kick?reason=您的帐号在另一地点登录");
		host.require("toast: 您的帐号在另一地点登录", 10);
	}

	@Test
	public void backTwiceOnTheGroupListLogsOut() throws Exception {
		host.touch("back");
		host.touch("back");
		assertEquals(0, host.screens.size());
	}

	@Test
	public void anUncaughtExceptionIsShownAndLogsOut() throws Exception {
		new Thread(() -> {
			throw new IllegalStateException("坏了");
		}).start();
		host.require("toast: 程序发生异常(java.lang.IllegalStateException: 坏了)正在退出...", 10);
		host.waitFor(1);
		assertEquals(0, host.screens.size());
	}
}
