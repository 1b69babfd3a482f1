/*
 * Tests Version.parse and Version's ordering and equality, and how Gson reads an OverrideConfig.
 * Parsing keeps only digits and dots, pads to three parts and drops any beyond three. It gives
 * null for empty, malformed or oversized input. The config case maps short JSON keys such as eq,
 * gte and the hyphenated endpoint keys onto the model's getters.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selviren.mobile.sdk.core.io.configuration.model.config.LogLevel;
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
  private static Version parse(String text) {
    return Version.Companion.parse(text);
  }

  @Test
  public void parsesVersionsKeepingDigitsAndDots() {
    // "v" is dropped and the missing patch part is filled with 0.
    assertEquals("1.2.0", parse("v1.2").toString());
    // Only the letters and the dash are dropped, so "3-beta4" becomes "34" and the trailing 4
    // joins the patch part.
    assertEquals("1.2.34", parse("1.2.3-beta4").toString());
    // Parts after the third are discarded.
    assertEquals("4.5.6", parse("4.5.6.7").toString());
    // Null, blank, an empty part between dots and a part too large for a number all give null, not
    // an exception.
    assertNull(parse(null));
    assertNull(parse("  "));
    assertNull(parse("1..2"));
    assertNull(parse("99999999999"));
  }

  @Test
  public void comparesNumericallyAndEqualsByParts() {
    // Parts compare as numbers, so 10 beats 9 even though "10" sorts before "9" as text.
    assertTrue(parse("1.10.0").compareTo(parse("1.9.0")) > 0);
    assertTrue(parse("1.2.3").compareTo(parse("1.2.4")) < 0);
    assertTrue(parse("2.0.0").compareTo(parse("1.99.99")) > 0);
    // "1.2" and "1.2.0" are the same version after padding; a "v" prefix does not matter, and
    // equal versions hash alike.
    assertEquals(0, parse("1.2").compareTo(parse("1.2.0")));
    assertEquals(parse("1.2"), parse("v1.2.0"));
    assertEquals(parse("1.2").hashCode(), parse("v1.2.0").hashCode());
  }

  @Test
  public void readsOverrideConfig() {
    String json = "{\"packageName\":\"com.gardenex\",\"os\":\"android\","
        + "\"versions\":{\"app\":{\"eq\":[\"1.0.0\",\"1.0.1\"]},\"os\":{\"gte\":\"8\",\"lte\":\"15\"}},"
        + "\"override\":{\"analytics\":{\"test-endpoint-url\":{\"url\":\"https://test.example\"},"
        + "\"prod-endpoint-url\":{\"url\":\"https://prod.example\"},\"level\":\"warning\"}}}";

    OverrideConfig config = new Gson().fromJson(json, OverrideConfig.class);

    assertEquals("com.gardenex", config.getPackageName());
    // "eq" reads as a list and "gte"/"lte" as strings, so the bounds are left unparsed.
    assertEquals(Arrays.asList("1.0.0", "1.0.1"), config.getVersions().getApp().getEqual());
    assertEquals("8", config.getVersions().getOs().getGreaterThanOrEqual());
    assertEquals("15", config.getVersions().getOs().getLessThanOrEqual());
    // A versions block without "sdk" leaves that getter null.
    assertNull(config.getVersions().getSdk());
    EndPoints analytics = config.getOverride().getAnalytics();
    assertEquals("https://test.example", analytics.getTestEndpointUrl().getUrl());
    assertEquals("https://prod.example", analytics.getProdEndPointUrl().getUrl());
    // The lowercase "warning" becomes LogLevel.WARNING.
    assertEquals(LogLevel.WARNING, analytics.getLevel());

    // An empty override object still yields a non-null override, whose analytics is null.
    assertNull(new Gson().fromJson("{\"override\":{}}", OverrideConfig.class).getOverride().getAnalytics());
  }
}
