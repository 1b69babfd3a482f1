/*
 * Only the context constructor exists, so this SurfaceView is made in code and cannot be inflated
 * from XML.
 */
package com.gardenex.packages.livestreamer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface that the RTMP camera previews on.
 */
public class LiveStreamerView extends SurfaceView {
  public LiveStreamerView(Context context) {
    super(context);
  }
}
