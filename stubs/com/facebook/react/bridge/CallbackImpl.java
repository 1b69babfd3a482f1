// Stand-in for React Native's CallbackImpl: the JS callback handed to a module; it keeps the arguments of each call.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class CallbackImpl implements Callback {
  private final List<Object[]> calls = new ArrayList<>();

  @Override
  public synchronized void invoke(Object... args) {
    // Repeat invokes are kept; React Native throws.
    calls.add(args);
  }

  public synchronized List<Object[]> getCalls() {
    return new ArrayList<>(calls);
  }
}
