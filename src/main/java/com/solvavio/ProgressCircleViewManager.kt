/*
 * Connects the ProgressCircle component's properties to ProgressCircleView. React Native creates
 * views through createViewInstance, then calls each @ReactProp setter with values from the
 * JavaScript side. The setters only forward values to the view, which does the unit conversion and
 * redrawing, and calls without a view or colour are dropped.
 */
package com.solvavio

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = ProgressCircleViewManager.REACT_CLASS)
class ProgressCircleViewManager :
  ProgressCircleManagerSpec<ProgressCircleView>() {
  override fun setInitialValue(view: ProgressCircleView?, value: Float) {
    // ignore - initialValue is not used in the Android implementation
  }

  override fun createViewInstance(reactContext: ThemedReactContext): ProgressCircleView {
    return ProgressCircleView(reactContext)
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  @ReactProp(name = PROP_ANGLE)
  override fun setAngle(view: ProgressCircleView, angle: Float) {
    // Whether this jumps or animates depends on the duration set so far and on whether the view
    // has drawn, so the order in which props arrive matters.
    view.setAngle(angle)
  }

  @ReactProp(name = PROP_ANIMATION_DURATION)
  override fun setAnimationDuration(view: ProgressCircleView, duration: Float) {
    // Truncates to whole milliseconds. For example, 250.7 becomes 250, and 0 turns animation off.
    view.setDuration(duration.toLong())
  }

  /**
   * With the "Color" custom type, React Native delivers colours as Int values, or null when the
   * prop is absent.
   */
  @ReactProp(name = PROP_COLOR, customType = "Color")
  override fun setColor(view: ProgressCircleView?, color: Int?) {
    // Ignore calls without a view or a color value.
    if (color != null && view != null) {
      view.setColor(color)
    }
  }

  @ReactProp(name = PROP_DOT_BORDER_COLOR, customType = "Color")
  override fun setDotBorderColor(view: ProgressCircleView?, color: Int?) {
    // Ignore calls without a view or a color value.
    if (color != null && view != null) {
      view.setDotBorderColor(color)
    }
  }

  /**
   * The "borderWidth" prop sets the width of the dot's outline, not the arc's.
   */
  @ReactProp(name = PROP_BORDER_WIDTH)
  override fun setDotBorderWidth(view: ProgressCircleView?, width: Float) {
    // Ignore calls without a view.
    if (view != null) {
      view.setBorderWidth(width)
    }
  }

  @ReactProp(name = PROP_DOT_WIDTH)
  override fun setDotWidth(view: ProgressCircleView?, width: Float) {
    // Ignore calls without a view.
    if (view != null) {
      view.setDotWidth(width)
    }
  }

  @ReactProp(name = PROP_STROKE_WIDTH)
  override fun setStrokeWidth(view: ProgressCircleView, width: Float) {
    view.setStrokeWidth(width)
  }

  /**
   * These names must match the prop and component names used from JavaScript. Changing one
   * silently disconnects that prop.
   */
  public companion object {
    public const val REACT_CLASS: String = "ProgressCircle"
    const val PROP_ANGLE: String = "angle"
    const val PROP_ANIMATION_DURATION: String = "animationDuration"
    const val PROP_COLOR: String = "color"
    const val PROP_STROKE_WIDTH: String = "strokeWidth"
    const val PROP_DOT_BORDER_COLOR: String = "dotBorderColor"
    const val PROP_BORDER_WIDTH: String = "borderWidth"
    const val PROP_DOT_WIDTH: String = "dotWidth"
  }
}
