/*
 * A view that still has a parent cannot be added to another, so the screen is detached first. A
 * screen with no parent is returned as it is.
 */
package wrapper

import android.view.View
import android.view.ViewGroup
import com.swmansion.rnscreens.Screen

/**
 * Makes a screen ready to be the sheet's child.
 */
object ScreenContentWrapper {
    /**
     * The screen itself, taken out of the parent it had.
     */
    fun wrap(screen: Screen): View {
        (screen.parent as? ViewGroup)?.removeView(screen)
        return screen
    }
}
