/*
 * Sends notification-opened broadcasts to the running app and checks what reaches JS. A URI in the
 * app's own scheme with the matching action gives one pushOpened event; any other combination
 * gives none.
 */
package com.gardenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushOpenedTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();

  private List<JsEvent> broadcast(String action, String uri) {
    app.sendBroadcast(new Intent(action).putExtra("uri", uri));
    // Idling the main looper lets any receiver the broadcast reached run before the events are
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    return host.getEvents();
  }

  @Test
  public void deeplinkReachesJs() {
    List<JsEvent> events = broadcast("com.gardenex.intent.APPBOY_NOTIFICATION_OPENED", "exampleapp://offers/7");

    assertEquals(1, events.size());
    assertEquals("pushOpened", events.get(0).name());
    ReadableMap data = (ReadableMap) events.get(0).data();
    assertEquals("exampleapp://offers/7", data.getString("url"));
    // The event data carries the broadcast's uri extra under the key url and adds type deeplink.
    assertEquals("deeplink", data.getString("type"));
  }

  @Test
  public void otherUriOrActionSendsNothing() {
    assertTrue(broadcast("com.gardenex.intent.APPBOY_NOTIFICATION_OPENED", "https://example.com").isEmpty());
    // Both conditions are required: a web URI with the right action sends nothing, and so does the
    // right URI with another action prefix.
    assertTrue(broadcast("com.other.intent.APPBOY_NOTIFICATION_OPENED", "exampleapp://offers/7").isEmpty());
  }
}
