/*
 * Checks RecaptchaModule's promise results as JS sees them. Execute rejects until a client exists,
 * and initialize rejects a blank key. Initialize resolves true the first time and false once a
 * client is already there. Execute then resolves with a token that names the site key and the
 * action.
 */
package com.gardenex.packages.recaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecaptchaTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();

  private PromiseImpl call(String method, String argument) throws InterruptedException {
    PromiseImpl promise = new PromiseImpl();
    host.callMethod("RecaptchaModule", method, argument, promise);
    // The module may settle from another thread, so each call waits up to 5 s and fails the test
    // if nothing settles.
    assertTrue(promise.await(5_000));
    return promise;
  }

  @Test
  public void executeNeedsAClientAndGivesATokenForTheAction() throws Exception {
    PromiseImpl early = call("execute", "login");
    assertEquals("not initialized", early.getRejectMessage());

    // A key of only whitespace counts as blank and rejects.
    assertTrue(call("initialize", " ").isRejected());
    assertEquals(true, call("initialize", "site-key").getValue());
    // A second initialize with a client already in place resolves false instead of replacing it.
    assertEquals(false, call("initialize", "site-key").getValue());

    String token = (String) call("execute", "login").getValue();
    // The token is passed as the failure message so a mismatch shows its value.
    assertTrue(token, token.startsWith("site-key.login."));
  }
}
