/*
 * A concrete manager for view type T implements one setter per ProgressCircle prop. Numeric props
 * arrive as float, and the two colours arrive as Integer, which can be null.
 */
package com.solvavio;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;

/**
 * The props of the ProgressCircle component, as codegen writes them.
 */
public abstract class ProgressCircleManagerSpec<T extends View> extends SimpleViewManager<T> {
  public abstract void setInitialValue(T view, float value);

  public abstract void setAngle(T view, float value);

  public abstract void setAnimationDuration(T view, float value);

  public abstract void setColor(T view, Integer value);

  public abstract void setDotBorderColor(T view, Integer value);

  public abstract void setDotBorderWidth(T view, float value);

  public abstract void setDotWidth(T view, float value);

  public abstract void setStrokeWidth(T view, float value);
}
