/*
 * Stand-in for the device that starts the app: launches poker under Robolectric with the engine
 * stand-in loaded and the game-server stand-in running at poker._server_ip (the JVM's proxy setting
 * points the debug-log URLs at it), starts the service that poker asks for as Android would, and
 * waits for the start-up work to finish. The engine's and the server's lines go to stderr.
 * Run it with: mvn test -Dtest=StartPoker
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.tmgp.sxpoker.uc.logPush;
import com.tencent.tmgp.sxpoker.uc.poker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPoker {

	@Test
	public void start() throws Exception {
		int port = Integer.parseInt(poker._server_ip.substring(poker._server_ip.indexOf(':') + 1));
		GameServer server = new GameServer(new File("target/server-data"), port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		poker app = Robolectric.buildActivity(poker.class).setup().get();
		// the logs and the push setting that the engine leaves in the files folder
		File files = app.getFilesDir();
		Files.writeString(new File(files, "logsetting.txt").toPath(), "{\"net\":true,\"login\":true}");
		Files.writeString(new File(files, "lognet.txt").toPath(), "net log of the last session\n");
		Files.writeString(new File(files, "loglogin.txt").toPath(), "login log of the last session\n");
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(logPush.class, service).create();

		long end = System.currentTimeMillis() + 7000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.err.println("updateFile.xml: " + Files.readString(new File(poker.m_appPath, "updateFile.xml").toPath()));
		server.stop();
	}
}
