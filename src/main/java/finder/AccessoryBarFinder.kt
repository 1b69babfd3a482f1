package finder

import android.view.View

/**
 * Finds the accessory bar that the sheet keeps above the keyboard.
 */
object AccessoryBarFinder {
    /**
     * The view tagged with tag under root, root included, or null.
     */
    fun findView(root: View, tag: String): View? = root.findViewWithTag(tag)
}
