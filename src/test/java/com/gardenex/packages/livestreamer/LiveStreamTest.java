package com.gardenex.packages.livestreamer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.Size;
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
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();

  /** "name:status" or "name:error" of each event JS got, once there are at least count of them. */
  private List<String> events(int count) throws InterruptedException {
    List<String> events = null;
    for (int i = 0; i < 100; i++) {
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
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    try (ServerSocket server = new ServerSocket(0)) {
      View view = rtmpView(server.getLocalPort());

      host.sendCommand(view, "start", Collections.emptyList());

      assertEquals(List.of("onStatus:didStart", "onStatus:connectionSuccess"), events(2));
      host.sendCommand(view, "stop", Collections.emptyList());
    }
  }

  @Test
  public void rtmpFailedConnectionReportsAndRetries() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    int closedPort;
    try (ServerSocket server = new ServerSocket(0)) {
      closedPort = server.getLocalPort();
    }
    View view = rtmpView(closedPort);

    host.sendCommand(view, "start", Collections.emptyList());
    List<String> failed = events(3);
    assertEquals("onStatus:didStart", failed.get(0));
    assertEquals("onError:ConnectionFailedRtmp: ", failed.get(1).substring(0, "onError:ConnectionFailedRtmp: ".length()));
    assertEquals("onStatus:connectionFailed", failed.get(2));

    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("onStatus:didStart", events(4).get(3));
  }

  @Test
  public void rtmpWithoutMicrophoneCannotInitEncoder() throws Exception {
    View view = rtmpView(1935);

    host.sendCommand(view, "start", Collections.emptyList());

    assertEquals(List.of("onError:Can't init encoder"), events(1));
  }

  @Test
  public void rtmpPicksTheCameraSizeClosestInArea() {
    LiveStreamerManager manager = (LiveStreamerManager) host.getViewManagers().get("LiveStreamer");
    host.createView("LiveStreamer", Map.of());
    assertEquals(new Size(960, 540), manager.getClosestResolution());

    rtmpView(1935);
    assertEquals(new Size(1280, 720), manager.getClosestResolution());
  }

  @Test
  public void zixiStreamsToTheServerAndSwitchesCameraOnce() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      View view = host.createView("LiveStreamerZIXI", Map.of("camera", "front", "muted", true,
          "options", Map.of("bitrate", 2000, "minBitrate", 500, "maxBitrate", 4000, "latency", 800, "frameSizePreset", 37)));
      host.updateProps(view, Map.of("camera", "front"));
      for (int i = 0; i < 100 && ShadowLog.getLogsForTag(LiveStreamerZIXIManager.TAG).stream()
          .noneMatch(log -> log.msg.equals("zixiOnAidSdkInitialized")); i++) {
        Thread.sleep(10);
      }

      host.sendCommand(view, "start", List.of(Map.of("ip", "127.0.0.1", "port", server.getLocalPort(), "streamId", "stream-1")));
      assertEquals(List.of("onStatus:connectionSuccess", "onStatus:didStart"), events(2));
      host.sendCommand(view, "stop", Collections.emptyList());
      assertEquals("onStatus:connectionClosed", events(3).get(2));
    }

    List<String> cameraLogs = ShadowLog.getLogsForTag(LiveStreamerZIXIManager.TAG).stream()
        .map(log -> log.msg).filter(msg -> msg.startsWith("setCamera")).collect(Collectors.toList());
    assertEquals(List.of("setCamera: front 0", "setCamera: front 1"), cameraLogs);
  }
}
