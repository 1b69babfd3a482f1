/*
 * Prop setters only record a value and ask for a load. The load runs later on the main thread: it
 * opens src with MediaMetadataRetriever, displays the frame, and sends onLoad with the frame's
 * final size.
 */
package com.gardenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Shows the first frame of the video at src, scaled to width and height when both are given, and tells JS onLoad.
 */
public class VideoThumbnailsView extends ImageView {
  private static final String TAG = "VideoThumbnails";

  private String src;
  private float width;
  private float height;
  /**
   * Collapses the three setter calls of one update into a single posted load.
   */
  private boolean loadPending;

  public VideoThumbnailsView(Context context) {
    super(context);
  }

  public void setSrc(String src) {
    this.src = src;
    scheduleLoad();
  }

  public void setWidth(float width) {
    this.width = width;
    scheduleLoad();
  }

  public void setHeight(float height) {
    this.height = height;
    scheduleLoad();
  }

  /**
   * Props arrive one by one: the frame is read once, after all of them have been set.
   */
  private void scheduleLoad() {
    if (loadPending) {
      return;
    }
    loadPending = true;
    // The posted load runs after the current batch of prop updates, so it sees src, width and
    // height together.
    new Handler(Looper.getMainLooper()).post(() -> {
      loadPending = false;
      load();
    });
  }

  private void load() {
    if (src == null) {
      return;
    }
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(src.startsWith("file://") ? src.substring(7) : src);
      Bitmap frame = retriever.getFrameAtTime(0);
      if (frame == null) {
        return;
      }
      if (width > 0 && height > 0) {
        // The cast truncates, so a width of 16.9 gives 16 pixels.
        frame = Bitmap.createScaledBitmap(frame, (int) width, (int) height, true);
      }
      setImageBitmap(frame);
      WritableMap event = Arguments.createMap();
      // The size sent is the size after scaling: a 32 by 32 frame with props 16 and 8 reports 16
      // by 8.
      event.putInt("width", frame.getWidth());
      event.putInt("height", frame.getHeight());
      ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLoad", event);
    } catch (RuntimeException e) {
      Log.w(TAG, "Cannot read a frame of " + src, e);
    } finally {
      // Release has its own try, so a failure there only becomes a log line.
      try {
        retriever.release();
      } catch (Exception e) {
        Log.w(TAG, "Cannot release the retriever", e);
      }
    }
  }
}
