// Stand-in for React Native's Arguments: maps and arrays are plain Java collections here. fromJs turns what JS
// passes (maps, lists, numbers) into the type a native method takes.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  /**
   * Gives a JavaOnlyMap; React Native's createMap gives a WritableNativeMap.
   */
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  /**
   * A null map throws here; React Native's makeNativeMap returns an empty map.
   */
  public static WritableMap makeNativeMap(Map<String, Object> map) {
    JavaOnlyMap nativeMap = new JavaOnlyMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      nativeMap.put(entry.getKey(), fromJs(entry.getValue(), Object.class));
    }
    return nativeMap;
  }

  public static WritableArray makeNativeArray(List<?> list) {
    JavaOnlyArray nativeArray = new JavaOnlyArray();
    if (list != null) {
      for (Object value : list) {
        nativeArray.add(fromJs(value, Object.class));
      }
    }
    return nativeArray;
  }

  @SuppressWarnings("unchecked")
  public static Object fromJs(Object value, Class<?> type) {
    if (value instanceof Map && !(value instanceof ReadableMap)) {
      return makeNativeMap((Map<String, Object>) value);
    } else if (value instanceof List && !(value instanceof ReadableArray)) {
      return makeNativeArray((List<?>) value);
    } else if (value instanceof Number number) {
      if (type == int.class || type == Integer.class) {
        return number.intValue();
      } else if (type == float.class || type == Float.class) {
        return number.floatValue();
      } else if (type == double.class || type == Double.class) {
        return number.doubleValue();
      } else if (type == long.class || type == Long.class) {
        return number.longValue();
      }
    }
    return value;
  }
}
