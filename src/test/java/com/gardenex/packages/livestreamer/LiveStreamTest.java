/*
 * Drives the RTMP ("LiveStreamer") and Zixi ("LiveStreamerZIXI") streaming view managers through
 * the host. Views are created with props shaped as JS sends them, started and stopped by command
 * name, and the status and error events they send to JS are read back in order. The RTMP tests
 * point at a local ServerSocket, either listening or just closed, and check event order, retry,
 * the microphone permission and the chosen camera size. The Zixi tests read the SDK's log lines to
 * follow surface and bitrate handling, and check that a second view ends the first one's stream.
 */
package com.gardenex.packages.livestreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.ReadableMap;
import com.gardenex.packages.livestreamerzixi.LiveStreamerZIXIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();

  /** "name:status" or "name:error" of each event JS got, once there are at least count of them. */
  private List<String> events(int count) throws InterruptedException {
    List<String> events = null;
    // Polls up to 100 times with 50 ms sleeps, about 5 s, because the streamers report from other
    // threads. The main looper is idled each round so that events posted to it reach the host. If
    // fewer than count arrive, the shorter list is returned and the caller's assertion shows what
    // is missing.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // The prefix comes from the payload, not from the event name: a map holding "status" gives
      // "onStatus:didStart", and anything else is read as its "error" value.
      events = host.getEvents().stream().map(JsEvent::data).map(ReadableMap.class::cast)
          .map(data -> ((Map<?, ?>) data).containsKey("status") ? "onStatus:" + data.getString("status") : "onError:" + data.getString("error"))
          .collect(Collectors.toList());
      if (events.size() >= count) {
        break;
      }
      Thread.sleep(50);
    }
    return events;
  }

  private View rtmpView(int port) {
    return host.createView("LiveStreamer", Map.of("src", "rtmp://127.0.0.1:" + port + "/live/key",
        "options", Map.of("fps", 30, "bitrate", 2500000, "minBitrate", 800000, "maxBitrate", 3000000, "width", 720, "height", 1280),
        "muted", false, "flash", true, "camera", "back"));
  }

  @Test
  public void rtmpStartConnectsToTheServer() throws Exception {
    // Without RECORD_AUDIO the encoder cannot start, as rtmpWithoutMicrophoneCannotInitEncoder
    // shows.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // Port 0 lets the system pick a free port. The kernel completes TCP connects from the backlog
    // without accept() ever being called.
    try (ServerSocket server = new ServerSocket(0)) {
      View view = rtmpView(server.getLocalPort());

      host.sendCommand(view, "start", Collections.emptyList());

      // For RTMP, didStart comes before connectionSuccess.
      assertEquals(List.of("onStatus:didStart", "onStatus:connectionSuccess"), events(2));
      // Stop is sent while the socket is still open, before try-with-resources closes it.
      host.sendCommand(view, "stop", Collections.emptyList());
    }
  }

  @Test
  public void rtmpFailedConnectionReportsAndRetries() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    int closedPort;
    // The socket is opened only to reserve a free port and closed at once, so the later connect is
    // refused.
    try (ServerSocket server = new ServerSocket(0)) {
      closedPort = server.getLocalPort();
    }
    View view = rtmpView(closedPort);

    host.sendCommand(view, "start", Collections.emptyList());
    List<String> failed = events(3);
    assertEquals("onStatus:didStart", failed.get(0));
    // Only the prefix is compared, because the rest carries the system's error text.
    assertEquals("onError:ConnectionFailedRtmp: ", failed.get(1).substring(0, "onError:ConnectionFailedRtmp: ".length()));
    assertEquals("onStatus:connectionFailed", failed.get(2));

    // A fourth event, another didStart after connectionFailed, shows that the streamer retries on
    // its own.
    assertEquals("onStatus:didStart", events(4).get(3));
  }

  @Test
  public void rtmpWithoutMicrophoneCannotInitEncoder() throws Exception {
    // No permission is granted here, so the encoder fails before port 1935 is ever dialled and a
    // single error is the only event.
    View view = rtmpView(1935);

    host.sendCommand(view, "start", Collections.emptyList());

    assertEquals(List.of("onError:Can't init encoder"), events(1));
  }

  @Test
  public void rtmpPicksTheCameraSizeClosestInArea() {
    // The manager instance is shared by every view it creates, so getClosestResolution reflects
    // the last view set up.
    LiveStreamerManager manager = (LiveStreamerManager) host.getViewManagers().get("LiveStreamer");
    host.createView("LiveStreamer", Map.of());
    // With no options, 960x540 is chosen. With the options of width 720 and height 1280 (area
    // 921,600), 1280x720 is chosen because it has exactly that area, whatever its orientation.
    assertEquals(new Size(960, 540), manager.getClosestResolution());

    rtmpView(1935);
    assertEquals(new Size(1280, 720), manager.getClosestResolution());
  }

  /** Whether the Zixi SDK stand-in has logged message, waiting for it a while. */
  private static boolean sdkLogged(String message) throws InterruptedException {
    // Polls about 2 s in 20 ms steps, because the SDK logs from its own thread.
    for (int i = 0; i < 100; i++) {
      if (ShadowLog.getLogsForTag("OnAirSdk").stream().anyMatch(log -> log.msg.equals(message))) {
        return true;
      }
      Thread.sleep(20);
    }
    return false;
  }

  private static Set<SurfaceHolder.Callback> surfaceCallbacks(View view) {
    return shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks();
  }

  private static List<Object> zixiStart(int port) {
    return List.of(Map.of("ip", "127.0.0.1", "port", port, "streamId", "stream-1"));
  }

  @Test
  public void zixiStreamsToTheServerAndSwitchesCameraOnce() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      View view = host.createView("LiveStreamerZIXI", Map.of("camera", "front", "muted", true,
          "options", Map.of("bitrate", 2000, "minBitrate", 500, "maxBitrate", 4000, "latency", 800, "frameSizePreset", 37)));
      // Setting the same camera again still produces a second setCamera log; the check at the end
      // expects exactly the two "front" entries.
      host.updateProps(view, Map.of("camera", "front"));
      // The surface comes before the SDK is initialized: the start thread attaches it.
      surfaceCallbacks(view).forEach(callback -> callback.surfaceCreated(((SurfaceView) view).getHolder()));
      // Idling runs the posted work, after which the SDK must report that the preview surface is
      // set.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(sdkLogged("preview surface set"));

      host.sendCommand(view, "start", zixiStart(server.getLocalPort()));
      // The Zixi order is the reverse of RTMP: connectionSuccess comes before didStart.
      assertEquals(List.of("onStatus:connectionSuccess", "onStatus:didStart"), events(2));
      // The bitrate and its 500-4000 range reach the SDK as given in options; the 128000 audio
      // bitrate is not taken from props.
      assertTrue(sdkLogged("stream video bitrate 2000 (500-4000), audio bitrate 128000"));
      host.sendCommand(view, "stop", Collections.emptyList());
      // Stopping adds connectionClosed as the third event.
      assertEquals("onStatus:connectionClosed", events(3).get(2));

      // Destroying the surface must clear the SDK's preview surface.
      surfaceCallbacks(view).forEach(callback -> callback.surfaceDestroyed(((SurfaceView) view).getHolder()));
      assertTrue(sdkLogged("preview surface cleared"));
    }

    // Only the manager's setCamera lines are kept, so other log lines under that tag do not affect
    // the comparison.
    List<String> cameraLogs = ShadowLog.getLogsForTag(LiveStreamerZIXIManager.TAG).stream()
        .map(log -> log.msg).filter(msg -> msg.startsWith("setCamera")).collect(Collectors.toList());
    assertEquals(List.of("setCamera: front 0", "setCamera: front 1"), cameraLogs);
  }

  @Test
  public void zixiRemountReleasesTheEarlierStreamAndSetsUpTheNewSdk() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      // An empty props map still creates and sets up a stream.
      View first = host.createView("LiveStreamerZIXI", Map.of());
      shadowOf(Looper.getMainLooper()).idle();
      host.sendCommand(first, "start", zixiStart(server.getLocalPort()));
      assertEquals(2, events(2).size());

      // Creating a second view is enough to end the first view's stream, with no stop command.
      View second = host.createView("LiveStreamerZIXI", Map.of());
      assertEquals("onStatus:connectionClosed", events(3).get(2));
      // The closed event carries the first view's tag. The host numbers views from 1 in creation
      // order, so that tag tells the two apart.
      assertEquals(first.getId(), host.getEvents().get(2).viewTag());

      shadowOf(Looper.getMainLooper()).idle();
      host.sendCommand(second, "start", zixiStart(server.getLocalPort()));
      // The second view's own connectionSuccess and didStart follow as events four and five.
      assertEquals(List.of("onStatus:connectionSuccess", "onStatus:didStart"), events(5).subList(3, 5));
      host.sendCommand(second, "stop", Collections.emptyList());
    }
  }
}
