/*
 * Exposes card scanning to React Native as "CardScanManager": isSupported always resolves true,
 * and scan passes the caller's promise to a new CardScanFragment that is attached to the current
 * activity.
 */
package com.gardenex.packages.cardscan

import androidx.fragment.app.FragmentActivity
import cardscan.CardScanFragment
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class CardScanModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "CardScanManager"
    }

    @ReactMethod
    fun isSupported(promise: Promise) {
        promise.resolve(true)
    }

    @ReactMethod
    fun scan(promise: Promise) {
        // The current activity must be a FragmentActivity, because the fragment is added through
        // its support fragment manager.
        val activity: FragmentActivity = currentActivity as FragmentActivity
        activity.runOnUiThread {
            val fragment: CardScanFragment = CardScanFragment()
            fragment.setPromise(promise)
            activity.getSupportFragmentManager().beginTransaction().add(fragment, CardScanFragment::class.java.name).commit()
        }
    }
}
