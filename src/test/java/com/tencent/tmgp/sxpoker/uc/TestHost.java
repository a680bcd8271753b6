package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the tests share: one game-server stand-in, poker started against it, the engine's lines. */
public final class TestHost {
	public static final String ITEM_XML = "<items><item id=\"1\"/></items>";
	public static File data;
	public static GameServer server;
	private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));

	/** Started once; poker and the JVM's proxy setting point at it before any request. */
	public static synchronized GameServer server() throws IOException {
		if (server == null) {
			data = Files.createTempDirectory("game-server").toFile();
			new File(data, "poker").mkdirs();
			Files.writeString(new File(data, "poker/GetItemXml.php").toPath(), ITEM_XML);
			server = new GameServer(data, 0);
			poker._server_ip = "127.0.0.1:" + server.port();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	public static poker startPoker() throws IOException {
		server();
		return Robolectric.buildActivity(poker.class).setup().get();
	}

	public static long engineMark() {
		return ENGINE_LOG.length();
	}

	/** The engine stand-in's lines written since mark. */
	public static String engineSince(long mark) {
		try (RandomAccessFile log = new RandomAccessFile(ENGINE_LOG, "r")) {
			byte[] text = new byte[(int) Math.max(0, log.length() - mark)];
			log.seek(mark);
			log.readFully(text);
			return new String(text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
