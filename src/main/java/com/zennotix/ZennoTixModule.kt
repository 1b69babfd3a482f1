/*
 * Connects React Native to PayPal's native checkout. setup configures the SDK with a client ID,
 * return URL and environment. startOrder then launches checkout for an order ID that was created
 * elsewhere. The outcome comes back through one React callback, with an error argument first and a
 * result map second.
 */
package com.zennotix

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.paypal.checkout.PayPalCheckout
import com.paypal.checkout.approve.OnApprove
import com.paypal.checkout.cancel.OnCancel
import com.paypal.checkout.config.CheckoutConfig
import com.paypal.checkout.config.Environment
import com.paypal.checkout.createorder.CreateOrder
import com.paypal.checkout.error.OnError

class ZennoTixModule(context: ReactApplicationContext) : ZennoTixSpec(context) {
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    override fun setup(clientID: String, returnUrl: String, environment: String) {
        val application = reactApplicationContext.applicationContext as Application
        // Only the exact string "live" selects the live environment; anything else, including
        // "Live", uses the sandbox.
        val env = if (environment == ENV_LIVE) Environment.LIVE else Environment.SANDBOX
        val checkoutConfig = CheckoutConfig(
            application = application,
            clientId = clientID,
            environment = env,
            returnUrl = returnUrl,
        )
       PayPalCheckout.setConfig(checkoutConfig)
    }

    @ReactMethod
    override fun startOrder(orderId: String, callback: Callback) {
        // The callbacks are registered before checkout starts, so the outcome of this order
        // reaches this call's callback.
        PayPalCheckout.registerCallbacks(
            onApprove = OnApprove {
                callback(null, createSuccessArg(true))
            },
            onCancel = OnCancel {
                callback(null, createSuccessArg(false))
            },
            onError = OnError {
                // An error passes {message: reason} first and {success: false} second; approval
                // and cancel pass null first and differ only in the success flag.
                callback(createMessageArg(it.reason), createSuccessArg(false))
            }
        )
        PayPalCheckout.startCheckout(
            createOrder = CreateOrder {
                it.set(orderId)
            }
        )
    }

    private fun createMessageArg(message: String?): WritableMap {
        return Arguments.createMap().apply {
            putString(ARG_KEY_MESSAGE, message)
        }
    }

    private fun createSuccessArg(success: Boolean) : WritableMap {
        return Arguments.createMap().apply {
            putBoolean(ARG_KEY_SUCCESS, success)
        }
    }

    companion object {
        const val NAME = "ZennoTix"

        const val ENV_LIVE = "live"
        const val ARG_KEY_MESSAGE = "message"
        const val ARG_KEY_SUCCESS = "success"
    }
}
