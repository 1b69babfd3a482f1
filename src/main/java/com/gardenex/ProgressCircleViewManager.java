/*
 * Exposes ProgressCircleView to React Native as the "ProgressCircle" component. React builds each
 * view through createViewInstance and then calls the @ReactProp setters, which hand every JS prop
 * straight to the view with no checks.
 */
package com.gardenex;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.solvavio.ProgressCircleView;

public class ProgressCircleViewManager extends SimpleViewManager<ProgressCircleView> {

  public static final String PROP_STROKE_WIDTH = "strokeWidth";
  public static final String PROP_COLOR = "color";
  public static final String PROP_ANGLE = "angle";
  public static final String PROP_ANIMATION_DURATION = "animationDuration";

  public static final String REACT_CLASS = "ProgressCircle";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected ProgressCircleView createViewInstance(ThemedReactContext context) {
    return new ProgressCircleView(context);
  }

  @ReactProp(name = PROP_STROKE_WIDTH)
  public void setStrokeWidth(ProgressCircleView view, float strokeWidth) {
    view.setStrokeWidth(strokeWidth);
  }

  @ReactProp(name = PROP_COLOR)
  public void setColor(ProgressCircleView view, String colorName) {
    view.setColor(colorName);
  }

  @ReactProp(name = PROP_ANGLE)
  public void setAngle(ProgressCircleView view, float angle) {
    view.setAngle(angle);
  }

  @ReactProp(name = PROP_ANIMATION_DURATION)
  public void setAnimationDuration(ProgressCircleView view, float duration) {
    // The JS number arrives as a float and the cast truncates toward zero, so 250.9 becomes 250;
    // NaN becomes 0 and values beyond long range clamp to its limits.
    view.setDuration((long)duration);
  }
}
