/*
 * A Robolectric test of VideoPlayer. A clip found in the app's storage is copied to test.mp4 in
 * the files folder, and the VideoView is given that copy's path and started. A name that is not in
 * storage is played from a raw resource URI instead. The two players are built one after the other
 * in the same test.
 */
package com.aldadex.general.videoPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** Job 70: the video player plays a stored clip through its fixed copy. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	@Test
	public void playsAStoredClipThroughItsReadableCopy() throws Exception {
		Global app = (Global) RuntimeEnvironment.getApplication();
		File clip = new File(app.getStoragePath(), "clip.mp4");
		clip.getParentFile().mkdirs();
		// These exact bytes are later compared with the copy byte for byte.
		byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		Files.write(clip.toPath(), bytes);

		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
				new Intent().putExtra(VideoPlayer.FILE_NAME, "clip.mp4")).setup().get();
		File copy = new File(app.getFilesDir(), "test.mp4");
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
		VideoView video = (VideoView) player.findViewById(R.id.video_player_video_view);
		assertEquals(copy.getAbsolutePath(), shadowOf(video).getVideoURIString());
		// START shows that playback was started, not only that the URI was set.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// A clip not in storage plays from the raw resources, not the earlier clip's copy.
		player = Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtra(VideoPlayer.FILE_NAME, "welcome.mp4")).setup().get();
		video = (VideoView) player.findViewById(R.id.video_player_video_view);
		// The expected URI combines the package name with the id that getResourceIDFromRaw returns
		// for the name. If the player reused test.mp4 from the first clip, this would fail.
		assertEquals("android.resource://" + app.getPackageName() + "/" + app.getResourceIDFromRaw("welcome.mp4"), shadowOf(video).getVideoURIString());
	}
}
