/*
 * Translates payloads in both directions. Incoming org.json objects and arrays become bridge maps
 * and arrays, recursing through nested values. An outgoing bridge map becomes JSON after it is
 * first flattened to plain Java maps and lists. isWssSupported gates secure sockets on the
 * platform version.
 */
package com.gardenex;

import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts socket payloads between org.json and the bridge's maps and arrays.
 */
public class SocketConverter {

  /**
   * TLS 1.2, which secure websocket servers require, is on by default from Lollipop.
   */
  public static boolean isWssSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static WritableMap convertJsonToMap(JSONObject jsonObject) {
    WritableMap map = Arguments.createMap();
    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      // For a JSON null, opt returns JSONObject.NULL, which none of the branches below match, so
      // it ends in putNull.
      Object value = jsonObject.opt(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        map.putArray(key, convertJsonToArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        // Integer is tested before Number so small whole numbers stay ints. For example, 7 arrives
        // as int 7, while 5000000000 does not fit an int, is held as a Long, and goes to the
        // double branch as 5.0E9.
        map.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else {
        // Anything else, JSONObject.NULL included, becomes an explicit null rather than a missing
        // key.
        map.putNull(key);
      }
    }
    return map;
  }

  public static WritableArray convertJsonToArray(JSONArray jsonArray) {
    WritableArray array = Arguments.createArray();
    // The branch order matches convertJsonToMap, so array elements convert exactly as map values
    // do.
    for (int i = 0; i < jsonArray.length(); i++) {
      Object value = jsonArray.opt(i);
      if (value instanceof JSONObject) {
        array.pushMap(convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        array.pushArray(convertJsonToArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof Number) {
        array.pushDouble(((Number) value).doubleValue());
      } else if (value instanceof String) {
        array.pushString((String) value);
      } else {
        array.pushNull();
      }
    }
    return array;
  }

  public static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
    // toHashMap turns the whole tree into Maps and Lists, so toJson always returns the JSONObject
    // this cast expects.
    return (JSONObject) toJson(readableMap.toHashMap());
  }

  private static Object toJson(Object value) throws JSONException {
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Bridge map keys are strings, so the cast holds.
        object.put((String) entry.getKey(), toJson(entry.getValue()));
      }
      return object;
    } else if (value instanceof List) {
      JSONArray array = new JSONArray();
      for (Object item : (List<?>) value) {
        array.put(toJson(item));
      }
      return array;
    }
    // Scalars pass through unchanged. Null becomes JSONObject.NULL because JSONObject.put with a
    // null value removes the key instead of storing it.
    return value == null ? JSONObject.NULL : value;
  }
}
