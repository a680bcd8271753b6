/*
 * Exercises RecordSound's static voice API: recording into a per-id file under poker/voice in
 * external storage, upload as a zip to GameServer, playback, download of a voice only the server
 * holds, and deletion. The tests write the voice bytes themselves where a recording would land.
 * Results reach the engine as recordCallback and playStateCallback lines through poker's Handler,
 * so the waits idle the main looper.
 */
package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RecordSoundTest {
	/**
	 * Static, so the folder is resolved once in the first test and reused after.
	 */
	private static File voiceDir;
	/**
	 * ISO-8859-1 maps each character to one byte, so the array matches the text exactly.
	 */
	private final byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1);

	@Before
	public void startPoker() throws Exception {
		TestHost.startPoker();
		if (voiceDir == null)
			voiceDir = new File(Environment.getExternalStorageDirectory(), "poker/voice");
		voiceDir.mkdirs();
		// Gives every media source a 100 ms duration and no preparation delay, so 200 ms of looper
		// time is enough for playback to finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@Test
	public void recordAndUploadMutesMusicAndPostsTheZip() throws Exception {
		AudioManager audio = (AudioManager) poker.getContext().getSystemService(Context.AUDIO_SERVICE);
		// A nonzero volume makes the mute at record start and the restore at stop visible.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		long mark = TestHost.engineMark();

		assertTrue(RecordSound.g_startRecording("up1"));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Files.write(new File(voiceDir, "up1").toPath(), voice); // what the microphone would write
		assertTrue(RecordSound.g_stopRecording(true));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// With no recording running, stop returns false.
		assertFalse(RecordSound.g_stopRecording(true));

		TestHost.waitFor(() -> TestHost.engineSince(mark).contains("recordCallback up1 " + RecordSound.RECORD_UPLOAD_SUCC + "\n"));
		// The server saves the upload under its file name, so the zip is the voice id plus ".zip"
		// and holds one entry named by the id.
		try (ZipFile zip = new ZipFile(new File(TestHost.data, "poker/records/up1.zip"))) {
			assertEquals(1, zip.size());
			ZipEntry entry = zip.entries().nextElement();
			assertEquals("up1", entry.getName());
			assertArrayEquals(voice, zip.getInputStream(entry).readAllBytes());
		}
	}

	@Test
	public void recordingStartedDuringAnUploadKeepsItsOwnFile() throws Exception {
		long mark = TestHost.engineMark();
		assertTrue(RecordSound.g_startRecording("up2"));
		Files.write(new File(voiceDir, "up2").toPath(), voice);
		assertTrue(RecordSound.g_stopRecording(true));
		// Starts the next recording before the first upload has finished.
		assertTrue(RecordSound.g_startRecording("next2"));
		File next = new File(voiceDir, "next2");
		Files.write(next.toPath(), voice);
		TestHost.waitFor(() -> TestHost.engineSince(mark).contains("recordCallback up2 " + RecordSound.RECORD_UPLOAD_SUCC + "\n"));
		// Discarding the second recording after the first upload finished still removes its own
		// file.
		assertTrue(RecordSound.g_stopRecording(false));
		assertFalse(next.exists());
	}

	@Test
	public void discardDeletesTheRecording() throws Exception {
		assertTrue(RecordSound.g_startRecording("gone1"));
		File recording = new File(voiceDir, "gone1");
		Files.write(recording.toPath(), voice);
		assertTrue(RecordSound.g_stopRecording(false));
		assertFalse(recording.exists());
	}

	@Test
	public void localRecordingPlaysUntilItCompletes() throws Exception {
		Files.write(new File(voiceDir, "p1").toPath(), voice);
		long mark = TestHost.engineMark();
		assertEquals(RecordSound.VOICE_PLAY_START, RecordSound.g_playRecord("p1"));
		// A second play call while the voice is playing returns PLAYING.
		assertEquals(RecordSound.VOICE_PLAY_PLAYING, RecordSound.g_playRecord("p1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		TestHost.waitFor(() -> TestHost.engineSince(mark).endsWith("playStateCallback p1 " + RecordSound.VOICE_PLAY_START
				+ "\nplayStateCallback p1 " + RecordSound.VOICE_PLAY_STOP + "\n"));
	}

	@Test
	public void recordingOnlyOnTheServerIsDownloadedThenPlays() throws Exception {
		File records = new File(TestHost.data, "poker/records");
		records.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(records, "dl1.zip")))) {
			zip.putNextEntry(new ZipEntry("dl1"));
			zip.write(voice);
		}
		long mark = TestHost.engineMark();
		// NEEDDOWN is returned at once; the download runs in the background, and the engine gets
		// NEEDDOWN and then DOWNOK.
		assertEquals(RecordSound.VOICE_PLAY_NEEDDOWN, RecordSound.g_playRecord("dl1"));
		TestHost.waitFor(() -> TestHost.engineSince(mark).contains("playStateCallback dl1 " + RecordSound.VOICE_PLAY_NEEDDOWN
				+ "\nplayStateCallback dl1 " + RecordSound.VOICE_PLAY_DOWNOK + "\n"));
		assertArrayEquals(voice, Files.readAllBytes(new File(voiceDir, "dl1").toPath()));
		// The voice is unzipped into the voice folder and the zip is not kept there.
		assertFalse(new File(voiceDir, "dl1.zip").exists());
		assertEquals(RecordSound.VOICE_PLAY_START, RecordSound.g_playRecord("dl1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		assertEquals(RecordSound.VOICE_PLAY_NEEDDOWN, RecordSound.g_playRecord("missing1"));
		// The server answers 404 for an id with no zip, which ends in DOWNFAILED.
		TestHost.waitFor(() -> TestHost.engineSince(mark).contains("playStateCallback missing1 " + RecordSound.VOICE_PLAY_DOWNFAILED + "\n"));
	}

	@Test
	public void voiceIdOutsideTheFolderIsRefusedAndDeleteRemovesARecording() throws Exception {
		File outside = new File(voiceDir.getParentFile(), "x");
		Files.write(outside.toPath(), voice);
		// An id that climbs out of the voice folder is refused by start, play and delete, and the
		// file it names stays in place.
		assertFalse(RecordSound.g_startRecording("../x"));
		assertEquals(RecordSound.VOICE_PLAY_FAILED, RecordSound.g_playRecord("../x"));
		assertFalse(RecordSound.g_deleteRecord("../x"));
		assertTrue(outside.exists());

		File recording = new File(voiceDir, "del1");
		Files.write(recording.toPath(), voice);
		assertTrue(RecordSound.g_deleteRecord("del1"));
		assertFalse(recording.exists());
	}
}
