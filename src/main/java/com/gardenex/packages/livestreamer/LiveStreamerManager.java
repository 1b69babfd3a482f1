/*
 * Connects the "LiveStreamer" view to an object of class a, which the manager creates with each
 * view and registers itself with as the callback. JS props store the target URL, encoder options
 * and mute state. surfaceChanged starts the preview, and the start and stop commands run
 * startStream and stopStream, which read those stored fields. The callback methods, host resume
 * and surface loss send onStatus, onError and onInterruption events to the current view. Only one
 * view and one a are held, so each createViewInstance replaces the previous pair and later calls
 * act on the newest one.
 */
package com.gardenex.packages.livestreamer;

import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import g.h.b.d.d_2;
import g.h.c.b.a;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LiveStreamerManager extends SimpleViewManager<LiveStreamerView>
    implements LifecycleEventListener, d_2, SurfaceHolder.Callback {

  public static final String REACT_CLASS = "LiveStreamer";
  public static final String TAG = "LiveStreamer";

  public static final String PROP_ON_STATUS = "onStatus";
  public static final String PROP_ON_STREAM_STATUS = "onStreamStatus";
  public static final String PROP_ON_ERROR = "onError";
  public static final String PROP_ON_INTERRUPTION = "onInterruption";
  public static final String REGISTRATION_NAME = "registrationName";

  public static final String PROP_CAMERA = "camera";
  public static final String PROP_OPTIONS = "options";
  public static final String PROP_SRC = "src";
  public static final String PROP_RETRY_TIME = "retryTime",
      PROP_MAX_RETRY = "maxRetry", PROP_MUTED = "muted", PROP_FLASH = "flash";

  private static final int COMMAND_START = 0;
  private static final int COMMAND_STOP = 1;
  private static final int COMMAND_SHARE_SCREEN = 2;

  public static final String STREAM_STATUS_CONNECTION_CLOSED = "connectionClosed";
  public static final String STREAM_STATUS_CONNECTION_FAILED = "connectionFailed";
  public static final String STREAM_STATUS_CONNECTION_SUCCESS = "connectionSuccess";
  public static final String STREAM_STATUS_DID_START = "didStart";

  LiveStreamerView liveStreamerView;
  a rtmpCamera2;

  String url = "";
  /**
   * These defaults hold until setOptions replaces them. fps and the stream size apply at the next
   * startStream or preview, while bitrate is passed on at once through setStreamParams.
   */
  int fps = 30, bitrate = 2500000, 
  minBitrate = 800000, maxBitrate = 3000000, 
  streamWidth = 608, streamHeight = 1080;
  
  boolean muted = false;

  /**
   * Orders sizes by width and then by height, ascending: 1280x720 sorts before 1920x1080, and
   * before 1280x960.
   */
  public Comparator<Size> comparator = (s1, s2) -> {
    return (s1.getWidth() - s2.getWidth() != 0) ? s1.getWidth() - s2.getWidth()
        : s1.getHeight() - s2.getHeight();
  };

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  private void dispatchOn(String event, WritableMap args) {
    // The event goes to this view's React tag, and its name must be one of those exported by
    // getExportedCustomDirectEventTypeConstants.
    ReactContext reactContext = (ReactContext) liveStreamerView.getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(liveStreamerView.getId(),
        event, args);
  }

  private void setStreamParams() {
    rtmpCamera2.H(bitrate);
  }

  /**
   * Picks the size from o() whose pixel area is closest to streamWidth*streamHeight. With the
   * defaults, 608x1080 gives an area of 656,640. Given 640x480 (area 307,200, off by 349,440) and
   * 1280x720 (area 921,600, off by 264,960), it returns 1280x720. The list is sorted first and the
   * test is strict, so a tie keeps the smaller size; an empty list makes get(0) throw.
   */
  public Size getClosestResolution() {
    List<Size> resolutions = rtmpCamera2.o();

    Collections.sort(resolutions, comparator);
    Collections.sort(rtmpCamera2.p(), comparator);

    int maxW = resolutions.get(0).getWidth(),
        maxH = resolutions.get(0).getHeight();

    Size best = resolutions.get(0);
    int areaBest = (streamHeight * streamWidth);

    for (Size r: resolutions) {
      if (Math.abs(streamHeight - r.getHeight()) < Math.abs(streamHeight - maxH))
        maxH = r.getHeight();
      if (Math.abs(streamWidth - r.getWidth()) < Math.abs(streamWidth - maxW))
        maxW = r.getWidth();
      if (Math.abs(areaBest - r.getHeight()*r.getWidth()) < Math.abs(areaBest - best.getWidth()*best.getHeight()))
        best = r;
    }

    Log.d(TAG, "getClosestResolution for " + streamHeight + " " + streamWidth + "  is: " + best.getHeight() + " " + best.getWidth());

    return best;
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    // JS sends commands by these names, and receiveCommand matches the numeric ids.
    return MapBuilder.of("start", COMMAND_START, "stop", COMMAND_STOP, "shareScreen",
        COMMAND_SHARE_SCREEN);
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each native event name maps to a JS prop of the same name, so dispatchOn must use one of
    // these four.
    return MapBuilder.of(PROP_ON_STATUS,
        MapBuilder.of(REGISTRATION_NAME, PROP_ON_STATUS),
        PROP_ON_STREAM_STATUS, MapBuilder.of(REGISTRATION_NAME, PROP_ON_STREAM_STATUS),
        PROP_ON_ERROR, MapBuilder.of(REGISTRATION_NAME, PROP_ON_ERROR), PROP_ON_INTERRUPTION,
        MapBuilder.of(REGISTRATION_NAME, PROP_ON_INTERRUPTION));
  }

  @Override
  public void onAuthErrorRtmp() {
    Log.d(TAG, "onAuthErrorRtmp: ");
  }

  @Override
  public void onAuthSuccessRtmp() {
    Log.d(TAG, "onAuthSuccessRtmp: ");
  }

  @Override
  public void onConnectionFailedRtmp(final String reason) {
    Log.d(TAG, "onConnectionFailedRtmp: " + reason);
    WritableMap error = Arguments.createMap();
    error.putString("error", "ConnectionFailedRtmp: " + reason);
    dispatchOn(PROP_ON_ERROR, error);

    WritableMap params = Arguments.createMap();
    params.putString("status", STREAM_STATUS_CONNECTION_FAILED);
    dispatchOn(PROP_ON_STATUS, params);

    // runOnUiThread runs the call at once when already on the main thread and otherwise posts it
    // there.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        rtmpCamera2.E(2000L, reason, null);
      }
    });
  }

  @Override
  public void onConnectionStartedRtmp(String rtmpUrl) {
    WritableMap params = Arguments.createMap();
    params.putString("status", STREAM_STATUS_DID_START);
    dispatchOn(PROP_ON_STATUS, params);
  }

  @Override
  public void onConnectionSuccessRtmp() {
    Log.d(TAG, "onConnectionSuccessRtmp: ");
    WritableMap params = Arguments.createMap();
    params.putString("status", STREAM_STATUS_CONNECTION_SUCCESS);
    dispatchOn(PROP_ON_STATUS, params);
  }

  @Override
  public void onDisconnectRtmp() {
    Log.d(TAG, "onDisconnectRtmp: ");
  }

  @Override
  public void onHostDestroy() {

  }

  @Override
  public void onHostPause() {
    Log.d(TAG, "onHostPause: ");
  }

  @Override
  public void onHostResume() {
    Log.d(TAG, "onHostResume: ");
    WritableMap connectionStatus = Arguments.createMap();
    connectionStatus.putBoolean("isInterrupted", false);
    // This pairs with surfaceDestroyed, which sends isInterrupted true, so JS can track the
    // interruption turning on and off.
    dispatchOn(PROP_ON_INTERRUPTION, connectionStatus);
  }

  @Override
  public void onNewBitrateRtmp(long bitrate) {
  }

  @ReactProp(name = PROP_CAMERA)
  public void setCamera(LiveStreamerView view, String camera) {
    rtmpCamera2.Q();
  }

  @ReactProp(name = PROP_FLASH, defaultBoolean = false)
  public void setFlash(LiveStreamerView view, final boolean flash) {
    Log.d(TAG, "setFlash: " + flash);

    // Turning the flash on calls k() inside a try that only logs exceptions, so they don't escape
    // the prop update; turning it off calls i() with no guard.
    if (flash) {
      try {
        rtmpCamera2.k();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      rtmpCamera2.i();
    }

  }

  @ReactProp(name = PROP_MUTED, defaultBoolean = false)
  public void setMuted(LiveStreamerView view, final boolean muted) {
    Log.d(TAG, "setMuted: " + muted);
    // Stored first so a later startStream applies the same state; h() is called when muting and
    // j() otherwise.
    this.muted = muted;

    if (muted) {
      rtmpCamera2.h();
    } else {
      rtmpCamera2.j();
    }
  }

  @ReactProp(name = PROP_OPTIONS)
  public void setOptions(LiveStreamerView view, final ReadableMap options) {
    Log.d(TAG, "setOptions: " + options);

    // getInt throws when a key is missing, so all six keys must be present, and only bitrate is
    // passed on right away.
    this.fps = options.getInt("fps");
    this.bitrate = options.getInt("bitrate");
    this.minBitrate = options.getInt("minBitrate");
    this.maxBitrate = options.getInt("maxBitrate");
    this.streamHeight = options.getInt("width");
    this.streamWidth = options.getInt("height");

    setStreamParams();
  }

  @ReactProp(name = PROP_SRC)
  public void setSrc(LiveStreamerView view, final String uri) {
    this.url = uri;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Start the preview with the closest resolution.
    startPreview();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d(TAG, "surfaceDestroyed: ");
    // The stream is stopped on every surface loss, so JS has to send start again after the surface
    // comes back.
    stopStream();
    WritableMap connectionStatus = Arguments.createMap();
    connectionStatus.putBoolean("isInterrupted", true);
    dispatchOn(PROP_ON_INTERRUPTION, connectionStatus);
  }

  @Override
  protected LiveStreamerView createViewInstance(ThemedReactContext context) {
    liveStreamerView = new LiveStreamerView(context);
    // The manager is passed in here and is also registered for surface and lifecycle callbacks.
    // rtmpCamera2 must therefore exist before surfaceChanged calls startPreview or any prop setter
    // runs.
    rtmpCamera2 = new a(liveStreamerView, this);
    liveStreamerView.getHolder().addCallback(this);
    context.addLifecycleEventListener(this);
    rtmpCamera2.R(100);
    return liveStreamerView;
  }

  @Override
  public void receiveCommand(LiveStreamerView root, int commandId, ReadableArray args) {
    // Unknown ids fall through the switch, and shareScreen only logs.
    super.receiveCommand(root, commandId, args);
    switch (commandId) {
      case COMMAND_START:
        Log.d(TAG, "receiveCommand: START");
        startStream();
        break;
      case COMMAND_STOP:
        Log.d(TAG, "receiveCommand: STOP");
        stopStream();
        break;
      case COMMAND_SHARE_SCREEN:
        Log.d(TAG, "receiveCommand: SHARE SCREEN");
        break;
    }
  }

  public void startPreview() {
    // The size comes from getClosestResolution, so the same settings give the preview and a later
    // stream the same size.
    Size r = getClosestResolution();
    rtmpCamera2.K(g.h.a.g.c.c.a.BACK, r.getWidth(), r.getHeight(), 90);
  }

  public void startStream() {
    Size r = getClosestResolution();

    // Because of short-circuit evaluation, A() runs only when u() returns true; it receives the
    // chosen size, fps, bitrate and 90.
    if (rtmpCamera2.u() && 
      rtmpCamera2.A(r.getWidth(), r.getHeight(), fps, bitrate, 90)
    ) {
      // The stored mute state is applied again before L(url), so a muted prop set earlier still
      // holds for the new stream.
      if (muted) {
        rtmpCamera2.h();
      } else {
        rtmpCamera2.j();
      }
      rtmpCamera2.L(url);
    } else {
      WritableMap error = Arguments.createMap();
      error.putString("error", "Can't init encoder");
      dispatchOn(PROP_ON_ERROR, error);
    }
  }

  public void stopStream() {
    Log.d(TAG, "stopStream");
    rtmpCamera2.O();
    rtmpCamera2.N();
  }
}
