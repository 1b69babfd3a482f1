/*
 * Builds the event map from SheetSnapData under the same four keys. halfExpandedHeight is widened
 * from float to double because the map stores doubles. Unlike ScreenDismissedEvent, this event
 * takes no surface id and passes -1.
 */
package events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Tells JS that the sheet of the screen viewId came to rest.
 */
class SheetTransitionEvent(
    viewId: Int,
    private val data: SheetSnapData,
) : Event<SheetTransitionEvent>(-1, viewId) {
    override fun getEventName(): String = EVENT_NAME

    override fun getEventData(): WritableMap =
        Arguments.createMap().apply {
            putString("side", data.side)
            putDouble("halfExpandedHeight", data.halfExpandedHeight.toDouble())
            putInt("sheetHeight", data.sheetHeight)
            putString("unit", data.unit)
        }

    companion object {
        const val EVENT_NAME = "topSheetTransition"
    }
}
