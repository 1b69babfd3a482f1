// Part of the React Native stand-in: one event that native code sent to JS. viewTag is -1 for a device event.
package com.facebook.react.bridge;

public record JsEvent(int viewTag, String name, Object data) {
}
