// Stand-in for PayPal's CheckoutConfig and Environment (see PayPalCheckout).
package com.paypal.checkout.config

import android.app.Application

class CheckoutConfig(
    val application: Application,
    val clientId: String,
    val environment: Environment,
    val returnUrl: String,
)

enum class Environment { LIVE, SANDBOX }
