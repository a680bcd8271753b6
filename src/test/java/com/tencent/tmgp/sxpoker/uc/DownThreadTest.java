/*
 * Runs downThread against the local GameServer, which serves a 5000-byte file written before each
 * test. download starts the thread and joins it, but the engine hears results through main-thread
 * Handler messages, so each test then waits with TestHost.waitFor, which idles the main looper.
 * The engine lines show openUIOperation 7 with a percentage for progress, 9 for done and 10 for
 * failure; the last two carry the caller's flag.
 */
package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownThreadTest {
	/**
	 * Filled with i cast to byte, so the values run 0..255 and repeat, and a shifted or cut copy
	 * fails the byte comparison.
	 */
	private final byte[] body = new byte[5000];
	private String url;

	@Before
	public void startPoker() throws Exception {
		TestHost.startPoker();
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		new File(TestHost.data, "files").mkdirs();
		Files.write(new File(TestHost.data, "files/table.bin").toPath(), body);
		url = "http://" + poker._server_ip + "/files/table.bin";
	}

	private static void download(String url, String name, int flag) throws InterruptedException {
		downThread down = new downThread(url, name, flag, true);
		down.start();
		down.join();
	}

	@Test
	public void downloadSavesTheFileWithProgressThenDone() throws Exception {
		long mark = TestHost.engineMark();
		download(url, "table.bin", 501);
		TestHost.waitFor(() -> TestHost.engineSince(mark).endsWith("openUIOperation 7 100\nopenUIOperation 9 501\n"));
		assertTrue(TestHost.engineSince(mark).startsWith("openUIOperation 7 20\n"));
		assertArrayEquals(body, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "table.bin").toPath()));
	}

	@Test
	public void flag43OnlyChecksTheUrl() throws Exception {
		long mark = TestHost.engineMark();
		download(url, "check.bin", 43);
		// Flag 43 reports done without any progress and leaves no file behind.
		TestHost.waitFor(() -> TestHost.engineSince(mark).equals("openUIOperation 9 43\n"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "check.bin").exists());
	}

	@Test
	public void refusedConnectionOrMissingFileReportsFailure() throws Exception {
		long mark = TestHost.engineMark();
		// Nothing listens on port 1, so the connection is refused and the toast names the connect
		// error.
		download("http://127.0.0.1:1/table.bin", "table.bin", 502);
		TestHost.waitFor(() -> TestHost.engineSince(mark).equals("openUIOperation 10 502\n"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connect"));

		long missing = TestHost.engineMark();
		download(url.replace("table", "none"), "none.bin", 504);
		TestHost.waitFor(() -> TestHost.engineSince(missing).equals("openUIOperation 10 504\n"));
	}

	@Test
	public void emptyUrlOnlyShowsATip() throws Exception {
		long mark = TestHost.engineMark();
		download("", "table.bin", 503);
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("URL"));
		// An empty URL gives a toast only, with no engine line.
		assertEquals("", TestHost.engineSince(mark));
	}
}
