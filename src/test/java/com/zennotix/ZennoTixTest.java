/*
 * Tests the ZennoTix module's startOrder, which answers through one callback with an error slot
 * and a result map. Before setup it reports a config error with success false. After setup an
 * order comes back unsuccessful unless PayPalCheckout.INSTANCE.approveNextCheckout() was called,
 * and that approval covers only the next order.
 */
package com.zennotix;

import static org.junit.Assert.assertArrayEquals;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CallbackImpl;
import com.paypal.checkout.PayPalCheckout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZennoTixTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();

  private Object[] startOrder(String orderId) {
    CallbackImpl callback = new CallbackImpl();
    host.callMethod("ZennoTix", "startOrder", orderId, callback);
    // Only the arguments of the first callback call are returned.
    return callback.getCalls().get(0);
  }

  /** One test: the checkout's config is global to the SDK, so the order of these steps matters. */
  @Test
  public void checkoutErrorsWithoutSetupThenCancelsUnlessApproved() {
    assertArrayEquals(new Object[] {Map.of("message", "PayPalCheckout has no config"), Map.of("success", false)},
        startOrder("ORDER-1"));

    host.callMethod("ZennoTix", "setup", "client-id", "com.gardenex://paypalpay", "sandbox");
    // With a config in place the error slot is null, and an order that is not approved still
    // reports success false.
    assertArrayEquals(new Object[] {null, Map.of("success", false)}, startOrder("ORDER-1"));

    PayPalCheckout.INSTANCE.approveNextCheckout();
    assertArrayEquals(new Object[] {null, Map.of("success", true)}, startOrder("ORDER-2"));
    // The approval was used up by ORDER-2, so ORDER-3 is unsuccessful again.
    assertArrayEquals(new Object[] {null, Map.of("success", false)}, startOrder("ORDER-3"));
  }
}
