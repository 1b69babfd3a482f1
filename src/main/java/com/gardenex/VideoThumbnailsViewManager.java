/*
 * Registers VideoThumbnailsView as the "VideoThumbnails" component. React calls createViewInstance
 * for each element and then the @ReactProp setters, which pass src, width and height to the view
 * unchanged.
 */
package com.gardenex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class VideoThumbnailsViewManager extends SimpleViewManager<VideoThumbnailsView> {

  public static final String PROP_SRC = "src";
  public static final String PROP_WIDTH = "width";
  public static final String PROP_HEIGHT = "height";

  public static final String REACT_CLASS = "VideoThumbnails";
  ReactApplicationContext mCallerContext;

  public VideoThumbnailsViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected VideoThumbnailsView createViewInstance(ThemedReactContext context) {
    return new VideoThumbnailsView(context);
  }

  @ReactProp(name = PROP_SRC)
  public void setSrc(VideoThumbnailsView view, final String src) {
      // The string is passed as given, including null when JS clears the prop.
      view.setSrc(src);
  }

  @ReactProp(name = PROP_WIDTH)
  public void setWidth(VideoThumbnailsView view, float width) {
      view.setWidth(width);
  }

  @ReactProp(name = PROP_HEIGHT)
  public void setHeight(VideoThumbnailsView view, float height) {
      view.setHeight(height);
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
      // Maps the native event name "onLoad" to the JS prop of the same name, so an onLoad event
      // sent for this view reaches the onLoad callback.
      MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
      builder.put("onLoad", MapBuilder.of("registrationName", "onLoad"));
      return builder.build();
  }

}
