/*
 * javaClass is the runtime class, so a subclass logs under its own full name.
 */
package com.selviren.mobile.sdk.core.log

import android.util.Log

/**
 * The SDK's error log: a message is logged under the class of the object that sends it.
 */
internal fun Any.logError(message: String) {
    Log.e(javaClass.name, message)
}
