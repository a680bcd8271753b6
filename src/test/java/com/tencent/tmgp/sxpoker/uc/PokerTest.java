/*
 * Starts poker against GameServer and checks what onCreate sets up: the static context and files
 * path, the logPush service start, and the update check. The update check fetches GetItemXml.php,
 * writes the reply to updateFile.xml and tells the engine through hasUpateFile. A second test
 * stops the server so the fetch fails.
 */
package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import host.GameServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokerTest {

	@Test
	public void startRunsLogPushAndTheUpdateCheck() throws Exception {
		GameServer server = TestHost.server();
		long mark = TestHost.engineMark();
		poker app = TestHost.startPoker();

		assertSame(app, poker.getContext());
		assertEquals(app.getFilesDir().getAbsolutePath(), poker.m_appPath);
		assertEquals(logPush.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		String updateFile = poker.m_appPath + "/updateFile.xml";
		TestHost.waitFor(() -> TestHost.engineSince(mark).contains("hasUpateFile " + updateFile + "\n"));
		assertEquals(TestHost.ITEM_XML, Files.readString(new File(updateFile).toPath()));
		String engine = TestHost.engineSince(mark);
		// 17 is the length of "getUpdateTime -> ", so at points at the time value the engine
		// returned.
		int at = engine.indexOf("getUpdateTime -> ") + 17;
		String updateTime = engine.substring(at, engine.indexOf('\n', at));
		// Earlier tests may have made the same request, so reduce keeps the last one.
		String request = server.requests.stream().filter(r -> r.startsWith("GET /poker/GetItemXml.php"))
				.reduce((first, last) -> last).get();
		assertTrue(request, request.startsWith("GET /poker/GetItemXml.php?update=" + updateTime + "&op=&fd="
				+ URLEncoder.encode(Build.MODEL, "UTF-8") + "&imei=&imsi=&ver=1&androidver="
				+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&game=poker"));
	}

	@Test
	public void withTheServerDownTheUpdateFileStaysEmpty() throws Exception {
		GameServer server = TestHost.server();
		server.stop();
		try {
			long mark = TestHost.engineMark();
			TestHost.startPoker();
			TestHost.waitFor(() -> TestHost.engineSince(mark).contains("hasUpateFile \n"));
			File updateFile = new File(poker.m_appPath, "updateFile.xml");
			assertTrue(updateFile.exists());
			assertEquals(0, updateFile.length());
		} finally {
			// A stopped HttpServer cannot start again, so a new one takes the same port and later
			// tests and the proxy setting still reach a server.
			TestHost.server = new GameServer(TestHost.data, server.port());
		}
	}
}
