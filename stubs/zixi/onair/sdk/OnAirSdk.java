// Stand-in for Zixi's OnAir SDK (camera, encoder and Zixi client; not rebuilt), with the members that
// LiveStreamerZIXIManager calls. The camera and encoder are a device: capture settings, mute and the camera and
// frame callbacks have nothing to drive; the preview surface it is given and the bitrates of each stream are only
// written to the log callback. The SDK becomes initialized once, on the main thread after the caller's call, when its
// state callbacks are first set. startStream reaches the Zixi output's host and port for real (TCP) on its own thread:
// will-start, then did-start or failed-to-start with an ErrorCodes code; stopStream closes it with did-finish.
package zixi.onair.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import zixi.onair.sdk.callbacks.CameraEventsCallback;
import zixi.onair.sdk.callbacks.EncodedFramesCallback;
import zixi.onair.sdk.callbacks.LogCallback;
import zixi.onair.sdk.callbacks.OnAirCallbacks;
import zixi.onair.sdk.callbacks.RawFramesCallback;
import zixi.onair.sdk.camera.CameraInfo;
import zixi.onair.sdk.options.StreamOptions;
import zixi.onair.sdk.options.ZixiOutputOptions;

public class OnAirSdk {
  private static final int CONNECT_TIMEOUT_MS = 3000;

  private final CameraInfo cameraInfo = new CameraInfo();
  private volatile OnAirCallbacks onAirCallbacks;
  private volatile LogCallback logCallback;
  private boolean initializing;
  private volatile boolean initialized;
  private Socket socket;

  public OnAirSdk(Context context) {
  }

  public synchronized void setOnAirCallbacks(OnAirCallbacks callbacks) {
    onAirCallbacks = callbacks;
    if (!initializing) {
      initializing = true;
      new Handler(Looper.getMainLooper()).post(() -> {
        initialized = true;
        onAirCallbacks.zixiOnAidSdkInitialized();
      });
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void setLogCallback(LogCallback callback) {
    logCallback = callback;
  }

  public void setCameraEventsCallback(CameraEventsCallback callback) {
  }

  public void setRawFramesCallback(RawFramesCallback callback) {
  }

  public void setEncodedFramesCallback(EncodedFramesCallback callback) {
  }

  public void configureCapture(int camera, int mode, int frameSizePreset) {
  }

  public void setPreviewSurface(SurfaceHolder holder) {
    log(holder != null ? "preview surface set" : "preview surface cleared");
  }

  public CameraInfo getCameraInfo() {
    return cameraInfo;
  }

  public void switchCamera() {
    cameraInfo.switchCamera();
  }

  public void setMuted(boolean muted) {
  }

  public void startStream(StreamOptions options) {
    ZixiOutputOptions output = options.zixiOutput;
    log("stream video bitrate " + options.video.bitrate + " (" + options.video.minBitrate + "-"
        + options.video.maxBitrate + "), audio bitrate " + options.audio.bitrate);
    new Thread(() -> {
      onAirCallbacks.zixiOnAirWillStart();
      Socket connection = new Socket();
      try {
        connection.connect(new InetSocketAddress(output.host, output.port), CONNECT_TIMEOUT_MS);
      } catch (IOException | IllegalArgumentException e) {
        closeQuietly(connection);
        onAirCallbacks.zixiOnAirFailedToStart(ErrorCodes.CONNECTION_FAILED);
        return;
      }
      synchronized (this) {
        socket = connection;
      }
      onAirCallbacks.zixiOnAirDidStart();
    }, "OnAirSdk-stream").start();
  }

  public synchronized void stopStream() {
    if (socket != null) {
      closeQuietly(socket);
      socket = null;
      onAirCallbacks.zixiOnAirDidFinish(0);
    }
  }

  public void release() {
    stopStream();
  }

  private void log(String message) {
    if (logCallback != null) {
      logCallback.log(Log.DEBUG, "OnAirSdk", message);
    }
  }

  private static void closeQuietly(Socket socket) {
    try {
      socket.close();
    } catch (IOException ignored) {
      // Nothing more to close.
    }
  }
}
