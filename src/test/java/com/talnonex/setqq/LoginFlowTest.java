/*
 * Runs the login flow against the chat server on the loopback address and checks each step the app
 * shows. startOnce starts that server only once per JVM, so its state carries from test to test:
 * issued codes, the refuse switch, added groups and the log of sent lines. A test that turns a
 * switch on must turn it off again, as the refuse test does in its finally block. host.close logs
 * out after each test.
 */
package com.talnonex.setqq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.core.JoinGroupSettings;

import com.talnonex.model.GroupInfo;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	private final Host host = new Host();

	@Before
	public void standIn() throws Exception {
		ChatServer.startOnce();
	}

	@After
	public void logOut() {
		host.close();
	}

	@Test
	public void scanAndConfirmLogInAndListTheGroups() throws Exception {
		host.login();
		assertTrue(host.transcript.indexOf("(image qrcode)") >= 0);
		assertTrue(host.transcript.indexOf("toast: 等待验证") >= 0);
		assertTrue(new File(Client.baseDir, "qrcode.png").exists());
		assertNotNull(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3026));
		host.require("row 0: 测试群 300001", 1);
		host.require("row 1: 闲聊群 300002", 1);
	}

	@Test
	public void anExpiredCodeIsFetchedAgain() throws Exception {
		host.launch();
		host.touch("tap 继续");
		host.require("(image qrcode)", 20);
		// ctl answers "expire " followed by the newest code, and "scan " followed by the newest
		// code. The two answers differ only if the app fetched a new code through /ptqrshow after
		// the expiry.
		String first = ChatServer.ctl("expire");
		host.require("toast: 二维码已失效", 10);
		host.waitFor(3);
		assertFalse(ChatServer.ctl("scan").equals(first.replace("expire", "scan")));
	}

	@Test
	public void aRefusedVfwebqqIsReported() throws Exception {
		host.launch();
		host.touch("tap 继续");
		host.require("(image qrcode)", 20);
		// With refusing on, the ticket and check_sig still succeed, but /api/getvfwebqq answers
		// retcode 100001, so the failure is reported at the vfwebqq step.
		ChatServer.ctl("refuse");
		try {
			ChatServer.ctl("confirm");
			host.require("获取vfwebqq失败,请检查网络状况后重试！", 15);
			// LoginHandler fetches a new code at once; a code that arrives after logout would meet a
			// destroyed screen.
			host.waitFor(3);
		} finally {
			ChatServer.ctl("refuse?on=0");
		}
	}

	@Test
	public void pullingTheListFetchesItAgainAndTickingAGroupAllowsIt() throws Exception {
		host.login();
		// The added group stays in the shared server for the rest of the run, so later tests in
		// this JVM see one more row.
		ChatServer.ctl("addgroup?name=新群");
		host.touch("pull");
		host.require("新群", 20);
		// Forcing false first makes the tick on row 0 a known change to true, whatever an earlier
		// test left.
		JoinGroupSettings.setAllowJoin(1001, false);
		host.touch("check 0");
		assertTrue(JoinGroupSettings.isAllowJoin(1001));
	}

	@Test
	public void repliesThatReachAClosedScreenAreDropped() throws Exception {
		host.login();
		host.service.sendMessage(2048, new ArrayList<GroupInfo>());
		host.service.sendMessage(256, null);
		// The screen is destroyed before the main looper is idled, so the two queued replies
		// arrive after it is gone; the test passes if nothing throws.
		host.screens.remove(host.screens.size() - 1).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
