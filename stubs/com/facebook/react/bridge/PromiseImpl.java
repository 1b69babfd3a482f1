// Stand-in for React Native's PromiseImpl: the JS promise handed to a module; it keeps how it was settled.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  private volatile Object value;
  private volatile String rejectCode;
  private volatile String rejectMessage;

  /**
   * Later calls still overwrite state here; React Native's PromiseImpl ignores any settle after
   * the first.
   */
  @Override
  public void resolve(Object value) {
    this.value = value;
    settled.countDown();
  }

  @Override
  public void reject(String message) {
    reject("EUNSPECIFIED", message);
  }

  @Override
  public void reject(String code, String message) {
    rejectCode = code;
    rejectMessage = message;
    settled.countDown();
  }

  @Override
  public void reject(Throwable throwable) {
    reject("EUNSPECIFIED", throwable.getMessage());
  }

  public boolean await(long millis) throws InterruptedException {
    return settled.await(millis, TimeUnit.MILLISECONDS);
  }

  public boolean isSettled() {
    return settled.getCount() == 0;
  }

  public boolean isRejected() {
    return rejectCode != null;
  }

  public Object getValue() {
    return value;
  }

  public String getRejectCode() {
    return rejectCode;
  }

  public String getRejectMessage() {
    return rejectMessage;
  }
}
