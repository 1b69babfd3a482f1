/*
 * Keeps one Socket.IO client for JavaScript. run() closes any earlier socket, builds a new one
 * from the URL, token and event names, binds a relay for each name and then connects. Relayed
 * events reach JS as an "on" device event that holds the event name and the first payload
 * converted to bridge types. The socket and the context are static, so all module instances share
 * them. A lifecycle listener disconnects on host pause and reconnects on resume, and emit() does
 * nothing until run() has made a socket.
 */
package com.gardenex;

import com.braze.support.StringUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.socket.client.IO;
import io.socket.engineio.client.EngineIOException;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class SocketModule extends ReactContextBaseJavaModule {
  private static ReactApplicationContext context;
  private static boolean supportsWss = true;
  private static final String EVENT_NAME = "eventName";
  private static final String RESPONSE_DATA = "data";
  private static final String EVENT_ON = "on";
  private static final String NAME = "Socket";
  private static io.socket.client.Socket socket;
  /**
   * forceNew gives each run its own connection manager instead of reusing a cached one for the
   * same URL.
   */
  private static final boolean FORCE_NEW = true;
  private static final String[] TRANSPORTS = new String[] { "websocket", "polling" };

  private static LifecycleEventListener lifecycleEventListener = new LifecycleEventListener() {
    @Override
    public void onHostResume() {
      if (socket == null)
        return;
      socket.connect();
    }

    @Override
    public void onHostPause() {
      if (socket == null)
        return;
      socket.disconnect();
    }

    @Override
    public void onHostDestroy() {
    }
  };

  public SocketModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
    supportsWss = SocketConverter.isWssSupported();
  }

  @Override
  public String getName() {
    return NAME;
  }

  private static void bindEvents(ReadableArray events) {
    if (socket == null || events == null || events.size() == 0)
      return;

    for (int i = 0; i < events.size(); i++) {
      String eventName = events.getString(i);

      socket.on(eventName, (Object... os) -> {
        // Only the first argument is forwarded, so extra arguments are dropped and an event with
        // no arguments becomes null data.
        Object data = os.length > 0 ? os[0] : null;
        on(EVENT_ON, createBridgeEvent(eventName, data));
      });
    }
  }

  private static IO.Options buildOptions(String query) {
    io.socket.client.SocketOptionBuilder options = IO.Options.builder();
    options.setForceNew(FORCE_NEW);
    options.setTransports(TRANSPORTS);
    options.setQuery(query);

    return options.build();
  }

  private static WritableMap createBridgeEvent(String event, Object data) {
    WritableMap map = Arguments.createMap();
    map.putString(EVENT_NAME, event);

    // data.equals(null) catches org.json's JSONObject.NULL, which equals null, so a JSON null
    // reaches JS as null instead of as a map.
    if (data == null || data.equals(null)) {
      map.putNull(RESPONSE_DATA);
    } else if ((data instanceof String) || data instanceof EngineIOException || data instanceof io.socket.client.SocketIOException) {
      map.putString(RESPONSE_DATA, String.valueOf(data));
    } else if (data instanceof Boolean) {
      map.putBoolean(RESPONSE_DATA, (Boolean) data);
    } else if (data instanceof Double) {
      map.putDouble(RESPONSE_DATA, (Double) data);
    } else if (data instanceof Integer) {
      map.putInt(RESPONSE_DATA, (Integer) data);
    } else if (data instanceof Long) {
      // WritableMap has no long type, so a Long is widened to double and loses precision above
      // 2^53.
      map.putDouble(RESPONSE_DATA, (Long) data);
    } else if (data instanceof org.json.JSONArray) {
      map.putArray(RESPONSE_DATA, SocketConverter.convertJsonToArray((org.json.JSONArray) data));
    } else {
      map.putMap(RESPONSE_DATA, SocketConverter.convertJsonToMap((JSONObject) data));
    }

    return map;
  }

  private static void destroy() {
    if (socket == null)
      return;
    socket.close();
  }

  @ReactMethod
  public static void emit(String event, ReadableMap data) throws org.json.JSONException {
    if (socket == null)
      return;

    JSONObject json = null;

    if (data != null) {
      json = SocketConverter.convertMapToJson(data);
    }

    socket.emit(event, json);
  }

  private static void on(String eventName, ReadableMap data) {
    // Events are dropped, not queued, while JS is not loaded or after the context is torn down.
    if (context == null || !context.hasActiveCatalystInstance()) {
      return;
    } else {
      context
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, data);
    }
  }

  private static String parseUrl(String urlString) {
    // Fall back to https when wss is not supported.
    if (!supportsWss) {
      urlString = urlString.replaceFirst("^wss", "https");
    }
    return urlString;
  }

  @ReactMethod
  public static void run(String serverUrl, String token, ReadableArray events, Boolean debug) throws URISyntaxException {
    // The old socket is closed first, so a repeated run does not leave the previous connection
    // open.
    destroy();
    context.addLifecycleEventListener(lifecycleEventListener);
    // A null or empty token gives an empty query; otherwise token "abc" becomes "token=abc".
    String query = StringUtils.isNullOrEmpty(token) ? "" : "token=" + token;
    String url = parseUrl(serverUrl);
    IO.Options options = buildOptions(query);
    socket = IO.socket(url, options);
    // Handlers are bound before connect(), so events that arrive right after connecting are not
    // missed.
    bindEvents(events);
    socket.connect();
  }
}
