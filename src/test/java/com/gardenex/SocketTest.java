/*
 * Runs the Socket module against a local Node server that is started for each test. Calls come in
 * through the host. Every server event that reaches JS arrives as an on event whose data holds
 * eventName and data, and received polls for those.
 */
package com.gardenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * NAME_ASCENDING, together with the a_ and b_ prefixes, fixes the order in which the two tests
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocketTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  private Process server;
  private String url;

  @Before
  public void startServer() throws Exception {
    // Requires node on the PATH. The first line the server prints is used as its port.
    server = new ProcessBuilder("node", "server.js").directory(new File("src/test/socket-server")).start();
    // readLine blocks until that line arrives, so no call below runs before the URL is known.
    url = "ws://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
  }

  @After
  public void stopServer() {
    server.destroy();
  }

  /** The data of each "on" event that JS got for eventName, waiting until there are count of them. */
  private List<Object> received(String eventName, int count) throws InterruptedException {
    List<Object> data = null;
    // Polls up to 100 times, 50 ms apart, so about five seconds. With fewer matches it returns
    // what it found, and the caller's get then fails.
    for (int i = 0; i < 100; i++) {
      data = host.getEvents().stream().map(JsEvent::data).map(ReadableMap.class::cast)
          .filter(event -> eventName.equals(event.getString("eventName")))
          .map(event -> ((Map<?, ?>) event).get("data")).collect(Collectors.toList());
      if (data.size() >= count) {
        break;
      }
      Thread.sleep(50);
    }
    return data;
  }

  @Test
  public void a_forwardsServerEventsAndEmitsMaps() throws Exception {
    host.callMethod("Socket", "emit", "hello", Map.of("early", true));
    // Emitting before run has no connection to use, and nothing reaches JS.
    assertTrue(host.getEvents().isEmpty());

    host.callMethod("Socket", "run", url, "abc", Arrays.asList("welcome", "list", "status", "count", "big", "echo"), false);

    ReadableMap welcome = (ReadableMap) received("welcome", 1).get(0);
    assertEquals("abc", welcome.getString("token"));
    assertEquals(Map.of("list", Arrays.asList(1, "two")), welcome.toHashMap().get("nested"));
    assertEquals(Arrays.asList(1, "two", Map.of("three", true)), received("list", 1).get(0));
    assertEquals("ready", received("status", 1).get(0));
    // A small whole number arrives as an int, not as a double.
    assertEquals(7, received("count", 1).get(0));
    // 5000000000 exceeds the int range, so SocketConverter delivers it as a double.
    assertEquals(5000000000.0, received("big", 1).get(0));

    host.callMethod("Socket", "emit", "hello", Map.of("name", "Ann", "tags", Arrays.asList("x", 2)));
    assertEquals(Map.of("name", "Ann", "tags", Arrays.asList("x", 2)), received("echo", 1).get(0));
    host.callMethod("Socket", "emit", "hello", (Object) null);
    // A null payload is still sent and produces a second echo whose data is null.
    assertNull(received("echo", 2).get(1));
    assertTrue(received("ignored", 0).isEmpty());
    // Every event, whatever its server name, reaches JS under the single name on.
    assertTrue(host.getEvents().stream().allMatch(event -> event.name().equals("on")));
  }

  @Test
  public void b_hostPauseDisconnectsAndResumeConnectsWithoutToken() throws Exception {
    host.callMethod("Socket", "run", url, "", Arrays.asList("welcome"), false);
    // With an empty token, the welcome's token reads as null.
    assertNull(((ReadableMap) received("welcome", 1).get(0)).getString("token"));

    host.onHostPause();
    host.onHostResume(null);

    // Pausing and then resuming the host leads to a second connection, which the server greets
    // with another welcome.
    assertEquals(2, received("welcome", 2).size());
  }
}
