/*
 * Gives the checkout web view a chrome client that uses the shared base behaviour unchanged.
 */
package com.selviren.mobile.sdk.core.webview.clients.checkout

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebChromeClient

internal class CheckoutWebChromeClient(parentComponent: SdkComponent) :
    BaseComponentWebChromeClient(parentComponent = parentComponent)
