/*
 * Tests BottomSheetScreenFragment pushed onto a ScreenStack in a live FragmentActivity. A
 * TRANSPARENT_MODAL screen is wrapped in a SheetContainerLayout driven by BottomSheetBehavior and
 * starts at its initial snap point. It then reports its heights to JS in topSheetTransition. Back
 * removes the sheet without topDismissed, a drag into the close range dismisses with topDismissed,
 * and other presentations get the bare screen and send no events. setUp builds a fresh activity
 * and stack for each test, and present pushes a screen with a fixed id and idles until the sheet
 * settles.
 */
package sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.swmansion.rnscreens.Screen;
import com.swmansion.rnscreens.ScreenStack;
import com.swmansion.rnscreens.p_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetScreenTest {
  /**
   * JS events are addressed by the view's id, so a fixed id lets the tests match viewTag.
   */
  private static final int SCREEN_ID = 42;

  private final ReactInstanceManager host =
      ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
  private FragmentActivity activity;
  private ThemedReactContext context;
  private ScreenStack stack;

  /** An activity whose content is a screen stack with a root screen, as the host lays it out. */
  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // Ties the host's React context to this activity for the screens built in it.
    context = new ThemedReactContext(host.getCurrentReactContext(), activity);
    stack = new ScreenStack(context);
    // A container for fragments must have a view id.
    stack.setId(View.generateViewId());
    activity.setContentView(stack);
    // Gives the stack an entry below the sheet, so the sheet is never its only screen.
    stack.push(new p_2(new Screen(context)));
  }

  private BottomSheetScreenFragment present(Screen.StackPresentation presentation, SnapPoint snapPoint) {
    Screen screen = new Screen(context);
    screen.setId(SCREEN_ID);
    screen.setStackPresentation(presentation);
    screen.setInitialSnapPoint(snapPoint);
    BottomSheetScreenFragment fragment = new BottomSheetScreenFragment(screen);
    stack.push(fragment);
    idle();
    return fragment;
  }

  private static void idle() {
    // Runs main-looper tasks posted up to 2 s ahead, so delayed sheet settling and animations
    // complete before assertions.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  private List<String> eventNames() {
    return host.getEvents().stream().map(JsEvent::name).collect(Collectors.toList());
  }

  @Test
  public void halfExpandedSheetTellsJsItsHeights() {
    BottomSheetScreenFragment fragment = present(Screen.StackPresentation.TRANSPARENT_MODAL, SnapPoint.HalfExpandedSnap.INSTANCE);

    Screen screen = fragment.c();
    assertTrue(fragment.getView() instanceof SheetContainerLayout);
    // The behavior sits on the screen inside the container, not on the fragment's root view.
    assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.from(screen).getState());
    int height = fragment.getView().getHeight();
    // halfExpandedHeight is 0.65 of the container height as a double, while sheetHeight stays an
    // int: a 1000 px container gives 650.0 and 1000.
    assertEquals(new JsEvent(SCREEN_ID, "topSheetTransition",
            Map.of("side", "halfExpanded", "halfExpandedHeight", (double) (0.65f * height), "sheetHeight", height, "unit", "")),
        host.getEvents().get(host.getEvents().size() - 1));
    assertEquals(screen.getWidth(), screen.getContentSize()[0]);
    // The content height is truncated, not rounded: a height of 1001 gives 650.65, reported as
    // 650.
    assertEquals((int) (height * 0.65f), screen.getContentSize()[1]);
  }

  @Test
  public void expandedSheetTellsJsItIsExpanded() {
    BottomSheetScreenFragment fragment = present(Screen.StackPresentation.TRANSPARENT_MODAL, SnapPoint.ExpandedSnap.INSTANCE);

    assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(fragment.c()).getState());
    JsEvent last = host.getEvents().get(host.getEvents().size() - 1);
    assertEquals("expanded", ((Map<?, ?>) last.data()).get("side"));
  }

  @Test
  public void backDismissesOnce() {
    BottomSheetScreenFragment fragment = present(Screen.StackPresentation.TRANSPARENT_MODAL, SnapPoint.HalfExpandedSnap.INSTANCE);

    // A full back press, both DOWN and UP, is sent through the activity.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();

    // Back pops the sheet without finishing the activity and without reporting topDismissed.
    assertFalse(fragment.isAdded());
    assertFalse(activity.isFinishing());
    assertFalse(eventNames().contains("topDismissed"));
  }

  @Test
  public void dragSettlingIntoCloseRangeDismisses() {
    BottomSheetScreenFragment fragment = present(Screen.StackPresentation.TRANSPARENT_MODAL, SnapPoint.ExpandedSnap.INSTANCE);
    View root = fragment.getView();
    float x = root.getWidth() / 2f;
    long down = SystemClock.uptimeMillis();

    // The drag starts near the top of the expanded sheet.
    root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
    for (int step = 1; step <= 10; step++) {
      // Ten moves 10 ms apart, each 0.06 of the height further down, reach 20 + 0.6 × height at
      // step ten, where the finger lifts.
      root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, 20 + step * root.getHeight() * 0.06f, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, 20 + root.getHeight() * 0.6f, 0));
    idle();

    assertTrue(eventNames().contains("topDismissed"));
    // The dismissal event is addressed to the screen's id.
    assertEquals(SCREEN_ID, host.getEvents().stream().filter(event -> event.name().equals("topDismissed")).findFirst().get().viewTag());
    assertFalse(fragment.isAdded());
  }

  @Test
  public void screenThatIsNoTransparentModalGetsThePlainView() {
    BottomSheetScreenFragment fragment = present(Screen.StackPresentation.PUSH, SnapPoint.HalfExpandedSnap.INSTANCE);

    // Outside TRANSPARENT_MODAL the fragment's view is the screen itself, and no sheet events are
    // sent.
    assertSame(fragment.c(), fragment.getView());
    assertTrue(host.getEvents().isEmpty());
  }
}
