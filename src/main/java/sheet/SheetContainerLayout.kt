/*
 * Holds the fragment it belongs to; its only behaviour of its own is taking focus once it is in a
 * window.
 */
package sheet

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * The sheet's root: a CoordinatorLayout over the dim layer that takes focus when attached, so that the fragment's
 * key listener hears the back key.
 */
class SheetContainerLayout(
    context: Context,
    val fragment: BottomSheetScreenFragment,
) : CoordinatorLayout(context) {
    init {
        // Without this, requestFocus fails while the device is in touch mode.
        isFocusableInTouchMode = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        requestFocus()
    }
}
