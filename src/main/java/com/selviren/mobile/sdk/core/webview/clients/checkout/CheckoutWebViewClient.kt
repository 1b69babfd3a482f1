/*
 * Decides, for each navigation in the checkout web view, whether the web view loads the URL itself
 * or hands it elsewhere. Both platform overloads of shouldOverrideUrlLoading lead into handleUrl,
 * which sorts URLs by scheme. Well-formed http and https links go to the sandbox browser
 * controller when an activity can be found from the checkout view. File links stay in the web
 * view. Any other URL is reported to analytics and passed to the base class's default handling.
 */
package com.selviren.mobile.sdk.core.webview.clients.checkout

import android.annotation.TargetApi
import android.os.Build
import android.util.Patterns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.api.checkout.KlarnaCheckoutView
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate
import com.selviren.mobile.sdk.core.util.platform.findActivity
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebViewClient

internal class CheckoutWebViewClient(
    commonSDKController: CommonSDKController, checkoutView: KlarnaCheckoutView
) : BaseComponentWebViewClient(
    commonSDKController = commonSDKController, context = checkoutView.context
) {

    /**
     * Weak reference to the checkout view this client belongs to.
     */
    private val checkoutViewRef by WeakReferenceDelegate<KlarnaCheckoutView>(checkoutView)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean =
        handleUrl(webView, request?.url.toString())

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean =
        handleUrl(webView, url)

    /**
     * Returns true when the navigation was taken over, so the web view does not load it, and false
     * to let the web view load it.
     */
    private fun handleUrl(webView: WebView?, url: String?): Boolean {
        return if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                try {
                    // The return inside let leaves handleUrl at once. With no view, no activity or
                    // no controller the result is false.
                    getCheckoutView()?.findActivity()?.let { activity ->
                        return sandboxBrowserController?.openUrl(activity, url, true) ?: false
                    }
                } catch (e: Throwable) {
                    // Errors while opening the browser are only logged. Execution then falls
                    // through to false, so the web view loads the link itself.
                    logError(
                        "Failed to load custom tabs intent for url $url, exception: ${e.message}"
                    )
                }
            }
            false
        } else if (url?.startsWith("file://") == true) {
            // Allow loading of local files in the web view
            false
        } else {
            // Reached for schemes other than http, https and file, and for a null URL, which is
            // logged as "not-available".
            sendAnalyticsEvent(
                createAnalyticsEvent("failedToVerifyUrlForInternalBrowser",
                    "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()")
                    .withCheckoutView(getCheckoutView()
                    ).withParams(mapOf("url" to (url ?: "not-available")))
            )
            // The base class decides the result for these URLs.
            handleDefaultUrlLoading(webView, url)
        }
    }

    private fun getCheckoutView(): KlarnaCheckoutView? {
        return checkoutViewRef
    }
}
