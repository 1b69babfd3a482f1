// Stand-in for React Native's JavaOnlyArray: a JS array as a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
  @Override
  public String getString(int index) {
    return (String) get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) get(index);
  }

  @Override
  public void pushNull() {
    add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    add(value);
  }

  @Override
  public void pushDouble(double value) {
    add(value);
  }

  /**
   * Adds an Integer here, while React Native's JavaOnlyArray stores ints as Double.
   */
  @Override
  public void pushInt(int value) {
    add(value);
  }

  @Override
  public void pushString(String value) {
    add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    add(map);
  }
}
