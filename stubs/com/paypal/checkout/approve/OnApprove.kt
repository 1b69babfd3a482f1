// Stand-in for PayPal's OnApprove callback (see PayPalCheckout).
package com.paypal.checkout.approve

fun interface OnApprove {
    fun onApprove()
}
