/*
 * Shows a screen as a draggable bottom sheet when it is presented as a transparent modal in a
 * ScreenStack; otherwise it uses the superclass view. onCreateView builds a CoordinatorLayout root
 * once, with a BottomSheetBehavior. The behavior's callback turns slide offsets into backdrop
 * dimming, haptics, snapping and dismissal, and reports snaps and dismissals to React as events.
 * onResume attaches draw, layout-change and global-layout listeners, and onPause removes them.
 * These listeners find a ScrollView, a WebView and a tagged content view, and track the keyboard
 * by comparing visible-frame heights. Mutable fields such as slideOffset, vibrated, dragging and
 * keyboardVisible carry state between these callbacks.
 */
package sheet

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Range
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ScrollView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.ScreenStack
import com.swmansion.rnscreens.p_2
import com.swmansion.rnscreens.t_2
import com.swmansion.rnscreens.u_2
import events.ScreenDismissedEvent
import events.SheetSnapData
import events.SheetState
import events.SheetTransitionEvent
import finder.AccessoryBarFinder
import wrapper.ScreenContentWrapper

/**
 * Registers itself as a global-layout listener on the decor view in updateWindowHeight, so
 * onGlobalLayout runs on every window layout while resumed.
 */
class BottomSheetScreenFragment(
    screen: Screen,
) : p_2(screen),
    u_2,
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Makes each haptic fire once per crossing. It is set true when the sheet enters the dismiss
     * or close range and false when it returns to the half-expanded or top range.
     */
    private var vibrated = false
    /**
     * Alpha given to the black backdrop at creation and on exit animation; onSlide raises it as
     * the sheet opens.
     */
    private var dimAlpha = 0
    /**
     * Offset that getTargetOffset reports for STATE_EXPANDED.
     */
    private var expandedHeight = 0
    /**
     * Root of the sheet, built once in onCreateView; the ScrollView and WebView searches start
     * here and its background is the dimmed backdrop.
     */
    private var rootLayout: CoordinatorLayout? = null
    /**
     * Stays null until onCreateView builds the sheet; onCreateView checks it to avoid rebuilding
     * the root on later calls.
     */
    private var sheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Shallowest ScrollView under the root, found breadth-first; its scroll position decides
     * whether the sheet can be dragged.
     */
    private var scrollView: ScrollView? = null

    // Set once a back-press dismissal has started.
    private var dismissing = false

    private var dismissed = false
    private val defaultValue = 0
    /**
     * Set on STATE_DRAGGING and cleared on any settled state; STATE_SETTLING leaves it unchanged,
     * so the settle after a drag still reaches the snap and dismiss logic in onSlide.
     */
    private var dragging = false
    /**
     * Visible-frame height from the previous global layout, used as the baseline in
     * updateKeyboardState.
     */
    private var windowHeight = 0
    private var initialOffset = 0f
    private var keyboardVisible = false
    /**
     * Range.contains includes both ends. Offsets are 0 at collapsed and 1 at expanded. The ranges
     * overlap: 0.5 lies in both halfExpandedRange and collapsedRange, and 0.405 lies in neither
     * halfExpandedRange nor dismissRange.
     */
    private val expandedRange: Range<Float> = Range(0.66f, 1.0f)
    private val halfExpandedRange: Range<Float> = Range(0.41f, 0.65f)
    private val collapsedRange: Range<Float> = Range(0f, 0.55f)
    /**
     * With a content view, a settle at or below 0.4 dismisses; topRange and closeRange below play
     * the same role when no content view was found.
     */
    private val dismissRange: Range<Float> = Range(0.0f, 0.4f)
    private val topRange: Range<Float> = Range(0.8f, 1.0f)
    private val closeRange: Range<Float> = Range(0f, 0.79f)
    /**
     * One-shot vibration of 50 ms at amplitude 255, the top of the range VibrationEffect accepts.
     */
    private val vibrationDuration = 50L
    private val vibrationAmplitude = 255
    /**
     * Tag passed to AccessoryBarFinder.findView to look up contentView.
     */
    private val accessoryBarTag: String = "accesoryBar"
    /**
     * View whose translationY follows the sheet; while it is null, onSlide uses the top and close
     * ranges instead of the half-expanded ones.
     */
    private var contentView: View? = null
    /**
     * Translation returned when the fragment is not added or the keyboard is visible.
     */
    private var fallbackOffset: Float = 0.0f
    /**
     * Secure setting and value compared in isGestureNavigation.
     */
    private val navigationModeKey = "navigation_mode"
    private val navigationModeValue = 2
    private val halfExpandedRatio = 0.65f
    private var sheetState: SheetState = SheetState.IdleState
    /**
     * Last offset seen by onSlide; comparing it with the next offset gives the drag direction.
     */
    private var slideOffset: Float = initialOffset
    /**
     * Passed to computeTranslation as a fully expanded offset when the keyboard state changes.
     */
    private val offsetFactor: Float = 1.0f
    /**
     * Used for the snap event only when sheetBehavior is null.
     */
    private val defaultHalfExpandedRatio = 0.5f

    /**
     * Registered on contentView; after each of its layouts, re-applies the translation for the
     * last slide offset, so the view stays aligned when its own size changes.
     */
    @get:JvmName("globalLayoutListenerByLazy") private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            // Leave the translation alone while the sheet is within the collapsed range
            if (collapsedRange.contains(slideOffset) || contentView == null) {
                return@OnGlobalLayoutListener
            }
            contentView?.translationY = computeTranslation(rootLayout?.height ?: 0, slideOffset)
        }
    }

    /**
     * Computes fullHeight = height - (offset * height - bottomOffset) and returns its negative.
     * Example: height 2000, offset 0.8, bottom offset 100 gives 2000 - (1600 - 100) = 500, so the
     * result is -500. At offset 1 the result is -bottomOffset.
     */
    private fun computeTranslation(
        height: Int,
        offset: Float,
    ): Float {
        if (!isAdded) {
            return fallbackOffset
        }
        val fullHeight = height.toFloat() - (offset * height.toFloat() - getBottomOffset())
        return if (keyboardVisible) {
            fallbackOffset
        } else {
            0f - fullHeight
        }
    }

    /**
     * Does nothing when the activity has no focused view or no InputMethodManager.
     */
    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        activity?.currentFocus?.let { currentFocus ->
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }
    }

    /**
     * Has side effects: it styles the backdrop and replaces sheetBehavior with a new one, which is
     * then attached so the CoordinatorLayout drives the sheet.
     */
    private fun createLayoutParams(): CoordinatorLayout.LayoutParams {
        val layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        applySheetBackground()
        createSheetBehavior()
        layoutParams.behavior = sheetBehavior
        return layoutParams
    }

    /**
     * Reached from the back key. The guard makes repeated presses run the collapse and dismiss
     * only once.
     */
    fun dismissSheet() {
        if (isDismissing()) return
        dismissing = true
        sheetBehavior?.isHideable = true
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        dismiss()
    }

    /**
     * True once dismissSheet has run, or while the behavior is hideable and collapsed.
     */
    private fun isDismissing(): Boolean =
        ((sheetBehavior?.isHideable == true) && sheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) || dismissing

    /**
     * Sends ScreenDismissedEvent for c().id through the dispatcher that UIManagerHelper returns
     * for that id; nothing is sent when the dispatcher is null.
     */
    private fun sendDismissEvent() {
        val reactContext = c().context as ReactContext
        val eventDispatcher = UIManagerHelper.c(reactContext, c().id)
        eventDispatcher?.dispatchEvent(
            ScreenDismissedEvent(
                UIManagerHelper.getSurfaceId(c()),
                c().id,
            ),
        )
    }

    private fun getGlobalLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener = globalLayoutListener

    /**
     * For half-expanded, returns the height left above the sheet. Example: height 2000 gives 2000
     * - (int)(2000 * 0.65) = 2000 - 1300 = 700.
     */
    private fun getTargetOffset(state: Int): Int =
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            expandedHeight
        } else {
            c().height - (c().height * halfExpandedRatio).toInt()
        }

    /**
     * Runs on every draw of the root. The first search stores whatever ScrollView it finds; later
     * searches re-apply the settings only when the found view's id differs, so a new view with the
     * same id counts as unchanged.
     */
    @get:JvmName("drawListenerByLazy") private val drawListener: ViewTreeObserver.OnDrawListener by lazy {
        ViewTreeObserver.OnDrawListener {
            rootLayout?.let {
                var currentScroll: ScrollView? = null
                if (scrollView == null) {
                    if (isAdded) {
                        // Breadth-first search: the root is checked first, then each level in
                        // child order, so the shallowest ScrollView wins.
                        val views = ArrayDeque<View>()
                        views.add(it)
                        while (!views.isEmpty()) {
                            val entry = views.removeFirst()
                            if (entry is ScrollView) {
                                currentScroll = entry
                                break
                            } else if (entry is ViewGroup) {
                                for (i in 0 until entry.childCount) {
                                    views.add(entry.getChildAt(i))
                                }
                            }
                        }
                    }
                    // Stores null when there is no ScrollView or the fragment is not added;
                    // applyScrollSettings then does nothing.
                    scrollView = currentScroll
                    applyScrollSettings()
                } else {
                    if (isAdded) {
                        val views = ArrayDeque<View>()
                        views.add(it)
                        while (!views.isEmpty()) {
                            val entry = views.removeFirst()
                            if (entry is ScrollView) {
                                currentScroll = entry
                                break
                            } else if (entry is ViewGroup) {
                                for (i in 0 until entry.childCount) {
                                    views.add(entry.getChildAt(i))
                                }
                            }
                        }
                    }
                    // Re-apply settings only when a different scroll view appeared
                    if (scrollView?.id != currentScroll?.id) {
                        scrollView = currentScroll
                        applyScrollSettings()
                    }
                }
            }
        }
    }

    /**
     * getIdentifier returns 0 when the dimension is missing; getDimensionPixelSize(0) then throws
     * NotFoundException, which is turned into 0.
     */
    private fun getNavigationBarHeight(): Int {
        if (!isAdded) return 0
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return try {
            resources.getDimensionPixelSize(resourceId)
        } catch (_: Resources.NotFoundException) {
            0
        }
    }

    /**
     * Bottom correction used by computeTranslation, chosen by API level. On API 35 and above it is
     * navigation bar minus status bar, for example 48 - 24 = 24. API 34 gives minus the status bar
     * with gesture navigation and plus it otherwise. API 33 gives the navigation bar with gestures
     * and the status bar otherwise. Older levels use the same formula as API 35.
     */
    private fun getBottomOffset(): Int =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> {
                val statusBarHeight = getStatusBarHeight()
                val navigationBarHeight = getNavigationBarHeight()
                -statusBarHeight + navigationBarHeight
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                if (isGestureNavigation()) {
                    - getStatusBarHeight()
                } else {
                    getStatusBarHeight()
                }
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU -> {
                if (isGestureNavigation()) {
                    getNavigationBarHeight()
                } else {
                    getStatusBarHeight()
                }
            }
            else -> {
                getNavigationBarHeight() - getStatusBarHeight()
            }
        }

    private fun getStatusBarHeight(): Int {
        if (!isAdded) return 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return try {
            resources.getDimensionPixelSize(resourceId)
        } catch (_: Resources.NotFoundException) {
            0
        }
    }

    private fun getDrawListener(): ViewTreeObserver.OnDrawListener = drawListener

    /**
     * Runs after each layout of the root. It looks up contentView once and hooks its global-layout
     * listener, finds the ScrollView if none is stored, then re-applies the scroll settings and
     * WebView nested scrolling every time.
     */
    @get:JvmName("layoutChangeListenerByLazy") private val layoutChangeListener: View.OnLayoutChangeListener by lazy {
        View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            if (contentView == null) {
                contentView = AccessoryBarFinder.findView(view, accessoryBarTag)
                contentView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            }
            if (scrollView == null) {
                var currentScroll: ScrollView? = null
                if (isAdded) {
                    val views = ArrayDeque<View>()
                    views.add(view)
                    while (!views.isEmpty()) {
                        val entry = views.removeFirst()
                        if (entry is ScrollView) {
                            currentScroll = entry
                            break
                        } else if (entry is ViewGroup) {
                            for (i in 0 until entry.childCount) {
                                views.add(entry.getChildAt(i))
                            }
                        }
                    }
                }
                scrollView = currentScroll
            }
            applyScrollSettings()
            enableWebViewScroll()
        }
    }

    private fun getLayoutChangeListener(): View.OnLayoutChangeListener = layoutChangeListener

    /**
     * Reads 0 when the setting is absent, so a missing value counts as no gesture navigation.
     */
    private fun isGestureNavigation(): Boolean {
        if (!isAdded) return false
        return Settings.Secure.getInt(context?.contentResolver, navigationModeKey, defaultValue) == navigationModeValue
    }

    private fun isInStack(): Boolean = c().container is ScreenStack

    /**
     * Records the current visible height as the keyboard baseline before registering this class
     * for global layouts, so the first onGlobalLayout already has a baseline.
     */
    private fun updateWindowHeight() {
        if (!isAdded) return
        val decorView = activity?.window?.decorView
        val visibleFrame = Rect()
        decorView?.getWindowVisibleDisplayFrame(visibleFrame)
        windowHeight = visibleFrame.height()
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    /**
     * Treats the keyboard as visible when the visible height is at most 90% of the baseline.
     * Example: baseline 2000 and visible 1200 give 0.6, so it is visible. A zero baseline gives an
     * infinite ratio, so it is not visible. A visible keyboard forces the sheet to expanded.
     */
    private fun updateKeyboardState() {
        if (!isAdded) return
        val visibleFrame = Rect()
        rootLayout?.getWindowVisibleDisplayFrame(visibleFrame)
        val h = visibleFrame.height()
        val heightRatio = h.toDouble() / windowHeight
        keyboardVisible = (heightRatio <= 0.9)

        if (keyboardVisible && (sheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED)) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Stops here when there is no root, after the sheet may already have been expanded.
        val height = rootLayout?.height ?: return

        contentView?.translationY = computeTranslation(height, offsetFactor)
    }

    /**
     * Defers the initial state change through UiThreadUtil so it is applied from the UI thread.
     */
    private fun scheduleInitialState() {
        UiThreadUtil.runOnUiThread { setInitialState() }
    }

    /**
     * Chooses half-expanded only for a HalfExpandedSnap initial snap point and expanded for every
     * other value; does nothing outside a stack.
     */
    private fun setInitialState() {
        if ((sheetBehavior != null) && isInStack()) {
            sheetBehavior?.state = if (c().initialSnapPoint is SnapPoint.HalfExpandedSnap) {
                BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Used while dragging with a content view. Example: going down from 0.7 to 0.3 enters
     * dismissRange with vibrated false, so the device vibrates once and vibrated becomes true.
     * Returning to 0.5 vibrates again and resets the flag.
     */
    private fun handleHalfRangeHaptics(slideOffset: Float) {
        if (halfExpandedRange.contains(slideOffset) && vibrated) {
            vibrate()
            vibrated = false
        }
        if (dismissRange.contains(slideOffset) && !vibrated) {
            vibrate()
            vibrated = true
        }
    }

    /**
     * Same toggle as above with the top and close ranges, which meet at 0.79 and 0.8, so any drag
     * across that line vibrates once.
     */
    private fun handleExpandHaptics(slideOffset: Float) {
        if (topRange.contains(slideOffset) && vibrated) {
            vibrate()
            vibrated = false
        }
        if (closeRange.contains(slideOffset) && !vibrated) {
            vibrate()
            vibrated = true
        }
    }

    /**
     * Applied while the sheet settles after a drag. Above 0.66 it snaps half-expanded when moving
     * down and expanded when moving up; 0.41 to 0.65 snaps half-expanded; 0.4 and below notifies
     * React and dismisses. The checks are not exclusive, so an offset in two ranges has both
     * effects run in order.
     */
    private fun handleSlideState(
        slideOffset: Float,
        directionDown: Boolean,
    ) {
        if (expandedRange.contains(slideOffset)) {
            if (directionDown) {
                sheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        if (halfExpandedRange.contains(slideOffset)) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        if (dismissRange.contains(slideOffset)) {
            sendDismissEvent()
            dismiss()
        }
    }

    /**
     * Without a content view there is no half-expanded stop: 0.8 and above expands, and 0.79 and
     * below dismisses.
     */
    private fun handleCloseRange(slideOffset: Float) {
        if (topRange.contains(slideOffset)) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        if (closeRange.contains(slideOffset)) {
            sendDismissEvent()
            dismiss()
        }
    }

    /**
     * Only settled expanded or half-expanded states are reported. halfExpandedHeight is the ratio
     * times the root height, for example 0.65 * 2000 = 1300.
     */
    private fun updateSheetSnap() {
        if (sheetBehavior == null || !isAdded) return
        if (sheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED &&
            sheetBehavior?.state != BottomSheetBehavior.STATE_HALF_EXPANDED
        ) {
            return
        }
        val behaviorState =
            when (sheetBehavior?.state) {
                BottomSheetBehavior.STATE_EXPANDED -> SheetState.ExpandedState.eventName()
                BottomSheetBehavior.STATE_HALF_EXPANDED -> SheetState.HalfExpandedState.eventName()
                else -> null
            }
        if (behaviorState == null) {
            return
        }

        val parentHeight = rootLayout?.height ?: return

        val reactContext = c().context as ReactContext
        val eventDispatcher = UIManagerHelper.c(reactContext, c().id) ?: return
        val eventData =
            SheetSnapData(
                side = behaviorState,
                halfExpandedHeight = (sheetBehavior?.halfExpandedRatio ?: defaultHalfExpandedRatio) * parentHeight,
                sheetHeight = parentHeight,
                unit = "",
            )
        eventDispatcher.dispatchEvent(
            SheetTransitionEvent(
                c().id,
                eventData,
            ),
        )
    }

    /**
     * Gives the root a black background at dimAlpha and makes a tap on it dismiss the sheet; it
     * does nothing until the fragment is added.
     */
    private fun applySheetBackground() {
        if (!isAdded) return
        rootLayout?.setBackgroundColor(Color.BLACK)
        rootLayout?.setOnClickListener {
            dismiss()
        }
        val backgroundLayer = rootLayout?.background
        backgroundLayer?.alpha = dimAlpha
    }

    /**
     * The sheet starts hidden, so setInitialState's later state change opens it. Dragging follows
     * allowDragToDismiss until applyScrollSettings overrides isDraggable on scroll.
     */
    private fun createSheetBehavior() {
        sheetBehavior =
            BottomSheetBehavior<View>().also { behavior ->
                behavior.halfExpandedRatio = halfExpandedRatio
            }
        sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior?.isDraggable = c().allowDragToDismiss

        sheetBehavior?.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float,
                ) {
                    // Ignore callbacks while the fragment is not added.
                    if (!isAdded) {
                        return
                    }

                    rootLayout?.let {
                        // Dims the backdrop in step with the offset and caps it at 80. Example:
                        // 0.5 gives alpha 50, and 0.95 gives 95, which is capped to 80.
                        val transparency = (slideOffset * 100).toInt().coerceAtMost(80)
                        rootLayout?.background?.alpha = transparency
                    }

                    // A falling offset means the sheet is moving down.
                    val directionDown = slideOffset < this@BottomSheetScreenFragment.slideOffset
                    sheetState = if (directionDown) SheetState.ExpandingState else SheetState.IdleState

                    // Skips hiding the keyboard while the stored offset still equals
                    // initialOffset.
                    if (this@BottomSheetScreenFragment.slideOffset != initialOffset) {
                        if (directionDown && keyboardVisible) {
                            hideKeyboard()
                        }
                    }
                    // Leaves the content translation alone inside the collapsed range, matching
                    // the global-layout listener.
                    if (!collapsedRange.contains(slideOffset)) {
                        contentView?.translationY = computeTranslation(bottomSheet.height, slideOffset)
                    }
                    this@BottomSheetScreenFragment.slideOffset = slideOffset
                    // Snap, dismiss and haptic logic runs only after a user drag has started, not
                    // for programmatic state changes.
                    when (dragging) {
                        true -> {
                            val state = sheetBehavior?.state
                            when (state) {
                                BottomSheetBehavior.STATE_SETTLING -> {
                                    if (contentView == null) {
                                        handleCloseRange(slideOffset)
                                    } else {
                                        handleSlideState(slideOffset, directionDown)
                                    }
                                }

                                BottomSheetBehavior.STATE_DRAGGING -> {
                                    if (contentView == null) {
                                        handleExpandHaptics(slideOffset)
                                    } else {
                                        handleHalfRangeHaptics(slideOffset)
                                    }
                                }
                            }
                        }

                        false -> Unit
                    }
                }

                override fun onStateChanged(
                    bottomSheet: View,
                    newState: Int,
                ) {
                    // Ignores changes when there is no behavior or the container is not a
                    // ScreenStack.
                    if (sheetBehavior == null || !isInStack()) return
                    // Skip state changes while the fragment is not added
                    if (!this@BottomSheetScreenFragment.isAdded) {
                        return
                    }
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            dragging = true
                        }

                        BottomSheetBehavior.STATE_SETTLING -> Unit

                        BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                            dragging = false
                            // Passes the screen's width, height and the target offset for the new
                            // state to c().q.
                            c().q(c().width, c().height, getTargetOffset(newState))
                        }
                        else -> {
                            dragging = false
                        }
                    }
                    // Called for every state; updateSheetSnap itself ignores states that are not
                    // settled open.
                    updateSheetSnap()
                    // Collapsing counts as a dismissal: the dismissed flag is set and the sheet is
                    // removed from its stack.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        this@BottomSheetScreenFragment.setDismissed(true)

                        // The behavior may already be gone or the fragment removed from its stack
                        if (sheetBehavior != null && isInStack()) {
                            this@BottomSheetScreenFragment.dismiss()
                        }
                    }
                }
            },
        )
    }

    /**
     * Each call replaces both listeners, so repeated calls do not stack them. The sheet can be
     * dragged only when the list is scrolled to the top (scrollY <= 0).
     */
    private fun applyScrollSettings() {
        scrollView?.isNestedScrollingEnabled = true
        scrollView?.isFillViewport = true

        scrollView?.setOnScrollChangeListener { _, _, scrollY: Int, _, _ ->
            sheetBehavior?.isDraggable = scrollY <= 0
        }

        // On touch-down, nested scrolling is turned off when the list is at the top, so the
        // gesture moves the sheet. It returns false so the ScrollView still handles the touch.
        scrollView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                scrollView?.isNestedScrollingEnabled = !(scrollView?.scrollY == 0)
            }
            false
        }
    }

    /**
     * Enables nested scrolling on the first WebView found breadth-first from the root, so it can
     * scroll inside the sheet.
     */
    private fun enableWebViewScroll() {
        val views = ArrayDeque<View>()
        var currentWebView: WebView? = null

        if (rootLayout != null) {
            if (isAdded) {
                views.add(rootLayout!!)
                while (!views.isEmpty()) {
                    val entry = views.removeFirst()
                    if (entry is WebView) {
                        currentWebView = entry
                        break
                    } else if (entry is ViewGroup) {
                        for (i in 0 until entry.childCount) {
                            views.add(entry.getChildAt(i))
                        }
                    }
                }
            }
            currentWebView?.isNestedScrollingEnabled = true
        }
    }

    /**
     * On exit, resets the backdrop to dimAlpha.
     */
    private fun restoreBackgroundAlpha() {
        if (rootLayout != null && rootLayout?.background != null && isAdded) {
            rootLayout?.background?.alpha = dimAlpha
        }
    }

    /**
     * Does nothing when the fragment is not added or no Vibrator service is available.
     */
    private fun vibrate() {
        if (!isAdded) return
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        val vibrationEffect = VibrationEffect.createOneShot(vibrationDuration, vibrationAmplitude)
        vibrator?.vibrate(vibrationEffect)
    }

    /**
     * Returns false without a container and throws for a container that is not a ScreenStack. For
     * the stack's root screen, the answer comes from U() on a t_2 parent fragment, or false for
     * any other parent. Every other screen returns true.
     */
    override fun B0(): Boolean {
        val container = c().container ?: return false
        if (container !is ScreenStack) {
            throw IllegalStateException("ScreenStackFragment added into a non-stack container")
        }
        return if (container.rootScreen == c()) {
            parentFragment.let { if (it is t_2) it.U() else false }
        } else {
            true
        }
    }

    /**
     * Decides whether this fragment builds the sheet UI at all; every other presentation uses the
     * superclass view.
     */
    fun isTransparentModal(): Boolean =
        c().stackPresentation == Screen.StackPresentation.TRANSPARENT_MODAL &&
            B0()

    fun setDismissed(dismissed: Boolean) {
        this.dismissed = dismissed
    }

    /**
     * Passes this fragment to E on a ScreenStack container and does nothing for any other
     * container.
     */
    override fun dismiss() {
        val stack = c().container
        stack.let {
            if (it is ScreenStack) {
                it.E(this)
            }
        }
    }

    /**
     * Returns null, so no fragment animation plays. Entering schedules the initial snap state, and
     * exiting restores the backdrop alpha.
     */
    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
    ): Animation? {
        super.onCreateAnimation(transit, enter, nextAnim)
        if (enter) {
            scheduleInitialState()
        } else {
            restoreBackgroundAlpha()
        }
        return null
    }

    /**
     * Builds the sheet only when sheetBehavior is null, so later view creations return the same
     * root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (!isTransparentModal()) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        if (sheetBehavior == null) {
            rootLayout = context?.let { SheetContainerLayout(it, this) }
            // Assigning these params attaches the new behavior, so the sheet is driven by the
            // CoordinatorLayout that the root provides.
            c().layoutParams = createLayoutParams()
            rootLayout?.addView(ScreenContentWrapper.wrap(c()))
        }
        return rootLayout as View
    }

    /**
     * updateKeyboardState compares against the height kept from the previous layout, and only then
     * is the baseline replaced. It therefore measures the change since the last layout; for
     * example, 2000 falling to 1200 gives a ratio of 0.6.
     */
    override fun onGlobalLayout() {
        if (!isAdded) return
        val visibleFrame = Rect()
        activity
            ?.window
            ?.decorView
            ?.getWindowVisibleDisplayFrame(visibleFrame)
        val h = visibleFrame.height()
        updateKeyboardState()
        windowHeight = h
    }

    /**
     * The getters return the same lazily created listener instances that onResume added, so these
     * removals match those registrations.
     */
    override fun onPause() {
        rootLayout?.viewTreeObserver?.removeOnDrawListener(getDrawListener())
        rootLayout?.removeOnLayoutChangeListener(getLayoutChangeListener())
        contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(getGlobalLayoutListener())

        super.onPause()
        // Uses the same condition as onResume, so the decor-view listener is removed exactly when
        // it was added.
        if (c().initialSnapPoint != SnapPoint.NoSnap) {
            activity
                ?.window
                ?.decorView
                ?.viewTreeObserver
                ?.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Listeners are attached only for transparent modals; the back key on the root starts
     * dismissSheet and consumes the event.
     */
    override fun onResume() {
        super.onResume()
        if (isTransparentModal()) {
            if (c().initialSnapPoint != SnapPoint.NoSnap) {
                updateWindowHeight()
            }
            rootLayout?.viewTreeObserver?.addOnDrawListener(getDrawListener())
            rootLayout?.addOnLayoutChangeListener(getLayoutChangeListener())
            contentView?.viewTreeObserver?.addOnGlobalLayoutListener(getGlobalLayoutListener())

            rootLayout?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissSheet()
                    true
                } else {
                    false
                }
            }
        }
    }
}
