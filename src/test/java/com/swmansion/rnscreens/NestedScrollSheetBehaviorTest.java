/*
 * Checks that BottomSheetBehaviorWithNestedRNScrollViewSupport intercepts a downward drag on an
 * expanded sheet only while the e_2 view inside it is at its top. The helper lays out a
 * CoordinatorLayout holding the sheet, the e_2 view and 3000 px of content, and scrolls to the
 * given offset. It then sends a DOWN and a MOVE straight to the behavior and reports whether
 * either was taken.
 */
package com.swmansion.rnscreens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.facebook.react.views.scroll.e_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollSheetBehaviorTest {
  /** A sheet whose React scroll view sits one level down, filling the activity. */
  private static boolean interceptsDrag(int scrollY) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CoordinatorLayout parent = new CoordinatorLayout(activity);
    FrameLayout sheet = new FrameLayout(activity);
    e_2 scrollView = new e_2(activity);
    View content = new View(activity);
    // The content is taller than the screen so that an offset of 500 can really be reached.
    content.setMinimumHeight(3000);
    scrollView.addView(content);
    sheet.addView(scrollView);
    BottomSheetBehaviorWithNestedRNScrollViewSupport<View> behavior = new BottomSheetBehaviorWithNestedRNScrollViewSupport<>();
    // The state is set before the sheet is attached, so the first layout places it expanded.
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.setBehavior(behavior);
    parent.addView(sheet, params);
    activity.setContentView(parent);
    // Layout has to run first so that the behavior and the child views have sizes.
    shadowOf(Looper.getMainLooper()).idle();
    // The scroll is applied after layout, once the content's height is known.
    scrollView.scrollTo(0, scrollY);

    // DOWN at y 100, then MOVE to y 300 10 ms later, is a 200 px drag downward, well past touch
    // slop.
    boolean down = behavior.onInterceptTouchEvent(parent, sheet, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
    boolean move = behavior.onInterceptTouchEvent(parent, sheet, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
    // Either event may be the one the behavior takes.
    return down || move;
  }

  @Test
  public void interceptsOnlyWhenTheNestedScrollViewCannotScrollUp() {
    assertTrue(interceptsDrag(0));
    // At offset 500 the inner view can still scroll up, so the drag is left to it.
    assertFalse(interceptsDrag(500));
  }
}
