/*
 * Renders ProgressCircle views into bitmaps and checks individual pixels. One test builds the view
 * from JS-style props through the host. The other drives the app's ProgressCircleViewManager
 * directly, setting the colour by name.
 */
package com.gardenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.solvavio.ProgressCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressCircleTest {
  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();

  /**
   * Forces an exact 100 by 100 layout, so every pixel position checked below is fixed and the
   * centre is at 50,50.
   */
  private static Bitmap draw(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 100, 100);
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void drawsArcAndDotFromProps() {
    Map<String, Object> props = new HashMap<>();
    props.put("initialValue", 0.0);
    props.put("angle", 90.0);
    // The test relies on a zero duration so that the first draw already shows the full angle.
    props.put("animationDuration", 0.0);
    props.put("color", Color.RED);
    props.put("dotBorderColor", Color.BLUE);
    props.put("borderWidth", 2.0);
    props.put("dotWidth", 4.0);
    props.put("strokeWidth", 4.0);
    View view = host.createView("ProgressCircle", props);

    Bitmap bitmap = draw(view);

    // The arc runs clockwise from the top to the right; the dot sits at its end, ringed by its border.
    assertEquals(Color.RED, bitmap.getPixel(55, 2));
    assertEquals(Color.RED, bitmap.getPixel(84, 16));
    // This lower-left point lies outside a 90-degree arc, which covers only the top-right quarter,
    // so nothing is drawn there.
    assertEquals(0, Color.alpha(bitmap.getPixel(14, 86)));
    assertEquals(Color.RED, bitmap.getPixel(97, 50));
    // The dot at 97,50 takes the arc's colour; four pixels up is its blue border.
    assertEquals(Color.BLUE, bitmap.getPixel(97, 46));

    // A new colour after the first draw reaches the dot as well as the arc.
    host.updateProps(view, Map.of("color", Color.GREEN));
    assertEquals(Color.GREEN, draw(view).getPixel(97, 50));
  }

  @Test
  public void appManagerSetsColourByName() {
    ProgressCircleView view = new ProgressCircleView(RuntimeEnvironment.getApplication());
    ProgressCircleViewManager manager = new ProgressCircleViewManager();
    manager.setStrokeWidth(view, 4);
    manager.setColor(view, "green");
    manager.setAnimationDuration(view, 0);
    // An arc of 180 degrees clockwise from the top ends at the bottom, so 50,97 is green and the
    // left edge at 3,50 is not.
    manager.setAngle(view, 180);

    Bitmap bitmap = draw(view);

    assertEquals(Color.GREEN, bitmap.getPixel(50, 97));
    assertNotEquals(Color.GREEN, bitmap.getPixel(3, 50));
  }
}
