/*
 * Checks that the logPush service posts each enabled, non-empty log to its debug URL and then
 * deletes it. push writes a JSON setting with net and login flags, plus the two log files, into
 * the app's files folder and creates the service. Posting happens later, so tests poll with
 * waitFor. The debug URLs use a fixed address that reaches GameServer through the proxy properties
 * TestHost sets. The server appends each body to a file under poker/debug/, which posted reads
 * back.
 */
package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogPushTest {
	private GameServer server;
	private File files;
	private File netLog;
	private File loginLog;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		files = RuntimeEnvironment.getApplication().getFilesDir();
		netLog = new File(files, "lognet.txt");
		loginLog = new File(files, "loglogin.txt");
	}

	/** Starts logPush over these files; a null setting leaves no setting file. */
	private void push(String setting, String net, String login) throws Exception {
		if (setting != null)
			Files.writeString(new File(files, "logsetting.txt").toPath(), setting);
		Files.writeString(netLog.toPath(), net);
		Files.writeString(loginLog.toPath(), login);
		Robolectric.buildService(logPush.class).create();
	}

	private static String posted(String name) {
		try {
			// Bodies from earlier tests stay in the same appended file, so tests check with
			// contains.
			return Files.readString(new File(TestHost.data, "poker/debug/" + name).toPath());
		} catch (IOException e) {
			return "";
		}
	}

	private long posts() {
		// Counts over the whole run, so tests compare with a count taken beforehand.
		return server.requests.stream().filter(r -> r.startsWith("POST http://203.0.113.10/poker/debug/")).count();
	}

	@Test
	public void bothLogsArePostedToTheirUrlsAndDeleted() throws Exception {
		push("{\"net\":true,\"login\":true}", "net log 1\n", "login log 1\n");
		TestHost.waitFor(() -> !netLog.exists() && !loginLog.exists()
				&& posted("netdebug.php").contains("net log 1\n") && posted("push_log.php").contains("login log 1\n"));
	}

	@Test
	public void netOffSendsOnlyTheLoginLog() throws Exception {
		push("{\"net\":false,\"login\":true}", "net log 2\n", "login log 2\n");
		TestHost.waitFor(() -> !loginLog.exists() && posted("push_log.php").contains("login log 2\n"));
		assertTrue(netLog.exists());
		assertFalse(posted("netdebug.php").contains("net log 2\n"));
	}

	@Test
	public void emptyLogIsLeftAlone() throws Exception {
		long before = posts();
		push("{\"net\":true,\"login\":true}", "", "login log 3\n");
		TestHost.waitFor(() -> !loginLog.exists() && posted("push_log.php").contains("login log 3\n"));
		assertTrue(netLog.exists());
		// Exactly one post is expected: the empty net log is neither sent nor deleted.
		assertEquals(before + 1, posts());
	}

	@Test
	public void withoutASettingFileNothingIsSent() throws Exception {
		long before = posts();
		push(null, "net log 4\n", "login log 4\n");
		// A fixed wait is used, since no event marks that nothing was sent.
		Thread.sleep(6500);
		assertTrue(netLog.exists() && loginLog.exists());
		assertEquals(before, posts());
	}
}
