/*
 * The event carries an empty payload: its target view id says which screen was dismissed. JS
 * receives it under EVENT_NAME, and the surfaceId comes from the caller.
 */
package events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/**
 * Tells JS that the screen viewId was dismissed natively, so that its navigator drops it too.
 */
class ScreenDismissedEvent(
    surfaceId: Int,
    viewId: Int,
) : Event<ScreenDismissedEvent>(surfaceId, viewId) {
    override fun getEventName(): String = EVENT_NAME

    override fun getEventData(): WritableMap = Arguments.createMap()

    companion object {
        const val EVENT_NAME = "topDismissed"
    }
}
