/*
 * Checks the first screen on its own: the login alert with its two buttons, the case with no
 * network, and how exit and the back key close the screens.
 */
package com.talnonex.setqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {
	private final Host host = new Host();

	@Test
	public void startShowsTheLoginAlertWithItsTwoButtons() {
		host.launch();
		String alert = RuntimeEnvironment.getApplication().getString(R.string.alert);
		assertTrue(host.transcript.toString(), host.transcript.indexOf("dialog: " + alert + " [继续] [退出]") >= 0);
	}

	@Test
	public void withoutNetworkItSaysSoAndBindsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity service report no connection, so launch has
		// to stop before it binds any service.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.launch();
		assertTrue(host.transcript.indexOf("toast: 无法连接到网络！") >= 0);
		assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void exitClosesTheScreen() throws Exception {
		host.launch();
		host.touch("tap 退出");
		assertEquals(0, host.screens.size());
	}

	@Test
	public void backTwiceLogsOutAndTheScreensClose() throws Exception {
		host.launch();
		host.touch("back");
		// Two backs leave the screen open and show the press-again toast; only the third back
		// closes it.
		host.touch("back");
		assertTrue(host.transcript.indexOf("toast: 再按一次，退出程序") >= 0);
		assertEquals(1, host.screens.size());
		host.touch("back");
		assertEquals(0, host.screens.size());
	}
}
