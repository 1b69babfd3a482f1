/*
 * Tests the CardScanManager module through the host as JS would call it. A scan attaches a
 * CardScanFragment to the resumed activity, and that fragment starts CardScannerActivity for a
 * result. The helper then hands a result back the way Android would and checks that the fragment
 * has removed itself. A RESULT_OK carrying the three extras resolves the promise with them as a
 * map, and a cancelled result rejects with code "Cancelled".
 */
package com.gardenex.packages.cardscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cardscan.CardScanFragment;
import cardscanner.CardScannerActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardScanTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();

  /** Starts a scan from JS and hands the scanner's result back to the activity, as Android would. */
  private PromiseImpl scan(int resultCode, Intent result) {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // The module reaches the activity through the context's current activity, so it has to be
    // resumed before the call; otherwise there is no fragment manager to attach to.
    host.onHostResume(activity);
    PromiseImpl promise = new PromiseImpl();
    host.callMethod("CardScanManager", "scan", promise);
    // Idling lets the fragment transaction commit and the fragment start the scanner before the
    // assertions look for them.
    shadowOf(Looper.getMainLooper()).idle();

    assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CardScanFragment.class.getName()));
    // Robolectric records the launch instead of running it, so the scanner never runs and the test
    // picks the result itself.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(CardScannerActivity.class.getName(), started.intent.getComponent().getClassName());
    // Nothing settles the promise until a result arrives.
    assertFalse(promise.isSettled());

    // The result goes to the activity, which routes it to the fragment that asked for it.
    shadowOf(activity).receiveResult(started.intent, resultCode, result);
    shadowOf(Looper.getMainLooper()).idle();
    // The fragment removes itself once it has a result, so a later scan starts without it.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag(CardScanFragment.class.getName()));
    return promise;
  }

  @Test
  public void scanResolvesWithTheScannedCard() {
    PromiseImpl supported = new PromiseImpl();
    host.callMethod("CardScanManager", "isSupported", supported);
    assertEquals(true, supported.getValue());

    Intent card = new Intent()
        .putExtra(CardScannerActivity.EXTRA_NUMBER, "4242424242424242")
        .putExtra(CardScannerActivity.EXTRA_EXPIRY_MONTH, "04")
        .putExtra(CardScannerActivity.EXTRA_EXPIRY_YEAR, "2029");

    PromiseImpl promise = scan(Activity.RESULT_OK, card);

    // The three extras come back under the same keys as strings, so the leading zero of "04" is
    // kept.
    assertEquals(Map.of("number", "4242424242424242", "expiryMonth", "04", "expiryYear", "2029"), promise.getValue());
  }

  @Test
  public void cancelledScanRejects() {
    PromiseImpl promise = scan(Activity.RESULT_CANCELED, null);

    // A cancelled result with a null data intent is enough to reject.
    assertTrue(promise.isRejected());
    assertEquals("Cancelled", promise.getRejectCode());
  }
}
