// Stand-in for PayPal's OnError callback and its error (see PayPalCheckout).
package com.paypal.checkout.error

class ErrorInfo(val reason: String)

fun interface OnError {
    fun onError(errorInfo: ErrorInfo)
}
