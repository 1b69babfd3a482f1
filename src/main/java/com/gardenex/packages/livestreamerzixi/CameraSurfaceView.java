/*
 * Like the other preview surface, it has only a context constructor, so it is created in code.
 */
package com.gardenex.packages.livestreamerzixi;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface that the Zixi camera previews on.
 */
public class CameraSurfaceView extends SurfaceView {
  public CameraSurfaceView(Context context) {
    super(context);
  }
}
