// Stand-in for the RTMP camera streaming library's camera streamer, under the names LiveStreamerManager uses. The
// camera and the encoders are a device and are not rebuilt: preview, bitrate, mute, lantern and camera switch have
// nothing to drive, the camera offers a fixed list of sizes, and audio can be prepared only with the RECORD_AUDIO
// permission. Streaming is real as far as the connection: L opens a TCP connection to the host and port of the rtmp
// URL (port 1935 by default) on its own thread and reports it to the listener; E retries, at most R times.
package g.h.c.b;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Size;
import android.view.SurfaceView;

import g.h.b.d.d_2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a {
  private static final int DEFAULT_PORT = 1935;
  private static final int CONNECT_TIMEOUT_MS = 3000;

  private final SurfaceView view;
  private final d_2 listener;
  private int retriesLeft;
  private String url;
  private Socket socket;

  public a(SurfaceView view, d_2 listener) {
    this.view = view;
    this.listener = listener;
  }

  /** How many times E may retry. */
  public void R(int retries) {
    retriesLeft = retries;
  }

  /** Back camera sizes. */
  public List<Size> o() {
    return new ArrayList<>(Arrays.asList(new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720),
        new Size(960, 540), new Size(640, 480), new Size(320, 240)));
  }

  /** Front camera sizes. */
  public List<Size> p() {
    return new ArrayList<>(Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)));
  }

  /** Starts the preview. */
  public void K(g.h.a.g.c.c.a facing, int width, int height, int rotation) {
  }

  /** Stops the preview. */
  public void N() {
  }

  /** Switches between the back and the front camera. */
  public void Q() {
  }

  /** Sets the video bitrate. */
  public void H(int bitrate) {
  }

  /** Prepares the audio encoder: the microphone needs the RECORD_AUDIO permission. */
  public boolean u() {
    return view.getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
  }

  /** Prepares the video encoder. */
  public boolean A(int width, int height, int fps, int bitrate, int rotation) {
    return width > 0 && height > 0 && fps > 0;
  }

  /** Mutes the audio. */
  public void h() {
  }

  /** Unmutes the audio. */
  public void j() {
  }

  /** Turns the lantern on. */
  public void k() {
  }

  /** Turns the lantern off. */
  public void i() {
  }

  /** Starts streaming to url. */
  public void L(String url) {
    this.url = url;
    new Thread(() -> connect(url), "rtmp-connect").start();
  }

  /** Retries the stream after delay ms, to backupUrl when given; false once the retries are used up. */
  public synchronized boolean E(long delay, String reason, String backupUrl) {
    if (retriesLeft <= 0) {
      return false;
    }
    retriesLeft--;
    String retryUrl = backupUrl != null ? backupUrl : url;
    Thread retry = new Thread(() -> {
      try {
        Thread.sleep(delay);
      } catch (InterruptedException e) {
        return;
      }
      connect(retryUrl);
    }, "rtmp-retry");
    retry.setDaemon(true);
    retry.start();
    return true;
  }

  /** Stops streaming. */
  public synchronized void O() {
    if (socket != null) {
      closeQuietly(socket);
      socket = null;
      listener.onDisconnectRtmp();
    }
  }

  private void connect(String url) {
    listener.onConnectionStartedRtmp(url);
    Uri uri = Uri.parse(url);
    Socket connection = new Socket();
    try {
      connection.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort()),
          CONNECT_TIMEOUT_MS);
    } catch (IOException | IllegalArgumentException e) {
      closeQuietly(connection);
      listener.onConnectionFailedRtmp(String.valueOf(e.getMessage()));
      return;
    }
    synchronized (this) {
      socket = connection;
    }
    listener.onConnectionSuccessRtmp();
  }

  private static void closeQuietly(Socket socket) {
    try {
      socket.close();
    } catch (IOException ignored) {
      // Nothing more to close.
    }
  }
}
