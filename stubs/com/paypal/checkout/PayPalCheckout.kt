// Stand-in for PayPal's checkout SDK (a billing service, not rebuilt). It answers unpaid: a checkout whose order id
// was set ends in cancel; with no config or no order id it ends in an error with a reason. Only a test's own call to
// approveNextCheckout makes the next checkout approved.
package com.paypal.checkout

import com.paypal.checkout.approve.OnApprove
import com.paypal.checkout.cancel.OnCancel
import com.paypal.checkout.config.CheckoutConfig
import com.paypal.checkout.createorder.CreateOrder
import com.paypal.checkout.createorder.CreateOrderActions
import com.paypal.checkout.error.ErrorInfo
import com.paypal.checkout.error.OnError

object PayPalCheckout {
    private var config: CheckoutConfig? = null
    private var onApprove: OnApprove? = null
    private var onCancel: OnCancel? = null
    private var onError: OnError? = null
    private var approveNext = false

    fun setConfig(checkoutConfig: CheckoutConfig) {
        config = checkoutConfig
    }

    fun registerCallbacks(onApprove: OnApprove?, onCancel: OnCancel?, onError: OnError?) {
        this.onApprove = onApprove
        this.onCancel = onCancel
        this.onError = onError
    }

    fun approveNextCheckout() {
        approveNext = true
    }

    fun startCheckout(createOrder: CreateOrder) {
        val approved = approveNext
        approveNext = false
        val actions = CreateOrderActions()
        createOrder.create(actions)
        when {
            config == null -> onError?.onError(ErrorInfo("PayPalCheckout has no config"))
            actions.orderId.isNullOrEmpty() -> onError?.onError(ErrorInfo("No order id was set"))
            approved -> onApprove?.onApprove()
            else -> onCancel?.onCancel()
        }
    }
}
