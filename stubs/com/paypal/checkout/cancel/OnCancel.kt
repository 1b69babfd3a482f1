// Stand-in for PayPal's OnCancel callback (see PayPalCheckout).
package com.paypal.checkout.cancel

fun interface OnCancel {
    fun onCancel()
}
