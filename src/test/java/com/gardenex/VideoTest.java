/*
 * Exercises the VideoTools module and the VideoThumbnails view with native graphics. Each test
 * copies a bundled clip to its own file and registers metadata or frames for that path with
 * ShadowMediaMetadataRetriever. It then calls module methods through the host and waits on a
 * promise.
 */
package com.gardenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();

  /** A copy of the two-second test clip (32x32 H.264 at 10 fps, and AAC). */
  private static String clip(String name) throws Exception {
    // Metadata and frames are registered by path, so copies under different names keep each test's
    // registrations apart. REPLACE_EXISTING lets a rerun overwrite the copy.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    try (InputStream in = VideoTest.class.getResourceAsStream("/video/clip.mp4")) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return file.getAbsolutePath();
  }

  private static double videoSeconds(String path) throws Exception {
    for (Track track : MovieCreator.build(path.replace("file://", "")).getTracks()) {
      if (track.getHandler().equals("vide")) {
        // The sum of the video track's sample durations divided by its timescale gives seconds.
        // For example, 20 samples of 512 at a timescale of 5120 give 2.0.
        return (double) Arrays.stream(track.getSampleDurations()).sum() / track.getTrackMetaData().getTimescale();
      }
    }
    throw new AssertionError("no video track in " + path);
  }

  private PromiseImpl call(String method, Object... args) throws Exception {
    PromiseImpl promise = new PromiseImpl();
    // The promise goes last, after the method's own arguments, matching where each module method
    // takes it.
    Object[] withPromise = Arrays.copyOf(args, args.length + 1);
    withPromise[args.length] = promise;
    host.callMethod("VideoTools", method, withPromise);
    // The test fails if the promise has not settled when await returns.
    assertTrue(promise.await(10_000));
    return promise;
  }

  @Test
  public void readsMetadataAsTheDeviceGivesIt() throws Exception {
    String path = clip("meta.mp4");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2999");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
    // A height of 24 differs from the clip's real 32, so the result below shows the values come
    // from the retriever rather than from the file.
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");

    ReadableMap metadata = (ReadableMap) call("getVideoMetadata", "file://" + path).getValue();

    // The duration is given in milliseconds and reported in whole seconds, truncated, so 2999
    // gives 2.
    assertEquals(2, metadata.getInt("duration"));
    assertEquals(Map.of("width", 32, "height", 24), metadata.toHashMap().get("size"));
    assertEquals(new File(path).length(), metadata.getDouble("bytes"), 0);
  }

  @Test
  public void metadataWithoutDurationOrSize() throws Exception {
    String noDuration = clip("none.mp4");
    ShadowMediaMetadataRetriever.addMetadata(noDuration, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
    // Without a duration, the module resolves a map holding only duration 0, with no size or
    // bytes.
    assertEquals(Map.of("duration", 0), call("getVideoMetadata", noDuration).getValue());

    String noHeight = clip("noheight.mp4");
    ShadowMediaMetadataRetriever.addMetadata(noHeight, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    ShadowMediaMetadataRetriever.addMetadata(noHeight, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
    // A duration and width without a height makes the call reject instead.
    assertTrue(call("getVideoMetadata", noHeight).isRejected());
  }

  @Test
  public void trimsAndMerges() throws Exception {
    String path = clip("source.mp4");

    String trimmed = (String) call("trimVideo", "file://" + path, Map.of("start", 0.5, "end", 1.5, "audio", true)).getValue();
    assertTrue(trimmed.startsWith("file://" + RuntimeEnvironment.getApplication().getCacheDir()));
    assertEquals(1.0, videoSeconds(trimmed), 0.1);

    String merged = (String) call("mergeVideos", Arrays.asList(path, trimmed)).getValue();
    assertTrue(merged.startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
    assertEquals(3.0, videoSeconds(merged), 0.1);
  }

  @Test
  public void rejectsWhenTheLibraryFails() throws Exception {
    String missing = RuntimeEnvironment.getApplication().getFilesDir() + "/missing.mp4";

    PromiseImpl trim = call("trimVideo", missing, Map.of("start", 0, "end", 1, "audio", false));
    // A missing input makes both methods reject with a fixed message instead of throwing.
    assertEquals("EpVideo: Cannot trim video.", trim.getRejectMessage());
    assertEquals("EpVideo: Cannot merge videos.", call("mergeVideos", List.of(missing)).getRejectMessage());
  }

  @Test
  public void thumbnailShowsFrameAndSendsOnLoad() throws Exception {
    String path = clip("thumb.mp4");
    Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.MAGENTA);
    ShadowMediaMetadataRetriever.addFrame(path, 0, frame);

    ImageView view = (ImageView) host.createView("VideoThumbnails", Map.of("src", "file://" + path, "width", 16, "height", 8));
    // Until the main looper runs, the posted load has not happened, so no bitmap is shown yet.
    assertFalse(view.getDrawable() instanceof BitmapDrawable);
    shadowOf(Looper.getMainLooper()).idle();

    Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
    // The 32 by 32 frame is scaled to the 16 by 8 given in the props.
    assertEquals(16, shown.getWidth());
    assertEquals(8, shown.getHeight());
    assertEquals(Color.MAGENTA, shown.getPixel(4, 4));
    List<JsEvent> events = host.getEvents();
    assertEquals(1, events.size());
    // Three props set together produce exactly one onLoad, carrying the scaled size.
    assertEquals(new JsEvent(view.getId(), "onLoad", Map.of("width", 16, "height", 8)), events.get(0));
  }
}
