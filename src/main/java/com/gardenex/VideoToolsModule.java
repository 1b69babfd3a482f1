/*
 * Video helpers for JavaScript, each answering through a Promise. getVideoMetadata reads the
 * duration, frame size and file size with MediaMetadataRetriever. trimVideo and mergeVideos build
 * their sources and a UUID-named .mp4 path in the app cache directory, pass them to c, and settle
 * the promise from the callback object's overrides. The context is static and set by the
 * constructor, so these static methods depend on a module instance having been built first.
 */
package com.gardenex;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import d.c;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class VideoToolsModule extends ReactContextBaseJavaModule {

  private static Context context;

  public VideoToolsModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return "VideoTools";
  }

  private static String getPathFromFilePath(String videoFilePath) {
    String videoPath = videoFilePath;
    if (videoFilePath.startsWith("file://")) {
        videoPath = videoFilePath.substring(7);
      }
      return videoPath;
  }



  @ReactMethod
  public static void getVideoMetadata(String sourcePath, Promise promise) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      sourcePath = getPathFromFilePath(sourcePath);

      retriever.setDataSource(sourcePath);
      String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // With no duration tag the promise resolves with only duration 0, without size or bytes
      // keys.
      if (time == null) {
        WritableMap emptyMetadata = Arguments.createMap();
        emptyMetadata.putInt("duration", 0);
        promise.resolve(emptyMetadata);
        return;
      }
      // Integer division turns milliseconds into whole seconds, so 12,999 ms gives 12.
      Integer duration = Integer.parseInt(time) / 1000;
      // A missing height or width tag makes parseInt throw, and the catch turns that into a
      // rejection.
      Integer height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      Integer width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

      File video = new File(sourcePath);
      // Bytes are sent as a double because WritableMap has no long; File.length() gives 0 for a
      // missing file.
      Double bytes = (double)video.length();

      WritableMap size = Arguments.createMap();
      size.putInt("width", width);
      size.putInt("height", height);

      WritableMap metadata = Arguments.createMap();
      metadata.putInt("duration", duration);
      metadata.putMap("size", size);
      metadata.putDouble("bytes", bytes);

      promise.resolve(metadata);
    } catch (Exception e) {
      promise.reject(e);
    } finally {
      // release() declares IOException since API 29; the metadata is already settled by then.
      try {
        retriever.release();
      } catch (IOException ignored) {
      }
    }
  }

  @ReactMethod
  public static void trimVideo(String sourcePath, ReadableMap sourceRange, Promise promise) {
    try {

      Double start = sourceRange.getDouble("start");
      Double end = sourceRange.getDouble("end");
      Boolean audio = sourceRange.getBoolean("audio");

      File cacheDir = context.getCacheDir();
      String videoName = UUID.randomUUID().toString();

      Float sourceRangeStart = start.floatValue();
      // Start 2.5 and end 10 give a start of 2.5 and a duration of 7.5, in whatever units the
      // caller uses.
      Float sourceRangeDuration = (float)(end - start);
      String outputFilePath = "file://" + cacheDir.getAbsolutePath() + "/" + videoName + ".mp4";

      d.d_2 sourceMedia = new d.d_2(sourcePath);
      sourceMedia.a(sourceRangeStart, sourceRangeDuration);

      c.b options = new c.b(outputFilePath);
      // The promise is settled only by these overrides: a() rejects, b() resolves with the output
      // path, and c() ignores the progress value.
      c.a(sourceMedia, options, new d.e_2() {
        @Override
        public void a() {
          promise.reject("EpVideo: Cannot trim video.");
        }

        @Override
        public void b() {
          promise.resolve(outputFilePath);
        }

        @Override
        public void c(float progress) {
        }
      });

    } catch (Exception e) {
      // Failures thrown before c.a returns, such as a missing start, end or audio key, reject here
      // instead of through the callback.
      promise.reject(e);
    }

  }

  /**
   * Merge videos into one.
   * @param videoPaths the paths of the videos.
   */
  @ReactMethod
  public static void mergeVideos(ReadableArray videoPaths, Promise promise) {
    try {
      int paths = videoPaths.size();

      ArrayList<d.d_2> sourcePaths = new ArrayList<>();

      for (int i = 0;i < paths;i++) {
        sourcePaths.add(new d.d_2(videoPaths.getString(i)));
      }

      File cacheDir = context.getCacheDir();

      String videoName = UUID.randomUUID().toString();
      // A random UUID name keeps separate merges from writing to the same cache file.
      String filePath = cacheDir.getAbsolutePath() + "/" + videoName + ".mp4";

      c.b options = new c.b(filePath);

      c.c(context, sourcePaths, options, new d.e_2() {
        @Override
        public void a() {
          promise.reject("EpVideo: Cannot merge videos.");
        }

        @Override
        public void b() {
          promise.resolve(filePath);
        }

        @Override
        public void c(float progress) {
        }
      });

    } catch (Exception e) {
      promise.reject(e);
    }

  }

}
