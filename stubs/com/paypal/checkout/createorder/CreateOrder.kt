// Stand-in for PayPal's CreateOrder and its actions (see PayPalCheckout): the app sets the id of its order.
package com.paypal.checkout.createorder

class CreateOrderActions {
    var orderId: String? = null
        private set

    fun set(orderId: String) {
        this.orderId = orderId
    }
}

fun interface CreateOrder {
    fun create(createOrderActions: CreateOrderActions)
}
