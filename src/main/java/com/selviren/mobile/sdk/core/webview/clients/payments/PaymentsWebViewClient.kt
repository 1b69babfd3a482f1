/*
 * Routes each navigation in the payment view's web view either to the in-app sandbox browser or
 * back to the web view. Both shouldOverrideUrlLoading overloads share handleUrl, which first
 * checks the URL's scheme. Well-formed http or https URLs are opened through the sandbox browser
 * controller from the payment view's activity. File URLs are loaded locally. Everything else is
 * logged to analytics and left to the base class's default handling. Unlike the checkout client,
 * this one holds the payment view directly.
 */
package com.selviren.mobile.sdk.core.webview.clients.payments

import android.annotation.TargetApi
import android.os.Build
import android.util.Patterns
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.core.CommonSDKController
import com.selviren.mobile.sdk.core.di.createAnalyticsEvent
import com.selviren.mobile.sdk.core.di.sendAnalyticsEvent
import com.selviren.mobile.sdk.core.log.logError
import com.selviren.mobile.sdk.core.util.platform.findActivity
import com.selviren.mobile.sdk.core.webview.clients.BaseComponentWebViewClient

internal class PaymentsWebViewClient(
    commonSDKController: CommonSDKController, private val paymentView: PaymentViewAbstraction
) : BaseComponentWebViewClient(
    commonSDKController = commonSDKController, context = paymentView.context
) {

    /**
     * The request overload only pulls out the URL. A null request or URL becomes a null string,
     * which reaches the analytics branch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean =
        handleUrl(webView, request?.url?.toString())

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean =
        handleUrl(webView, url)

    /**
     * Returning true stops the web view from loading the URL. Returning false lets it load the
     * URL.
     */
    private fun handleUrl(webView: WebView?, url: String?): Boolean {
        return if (url?.startsWith("http://") == true || url?.startsWith("https://") == true) {
            // Attempt to verify the provided URL before loading it in the in-app browser
            if (Patterns.WEB_URL.matcher(url).matches()) {
                try {
                    // Returns straight from handleUrl with the controller's answer, or false when
                    // there is no controller. Without an activity the block is skipped.
                    paymentView.findActivity()?.let { activity ->
                        return sandboxBrowserController?.openUrl(activity, url, true) ?: false
                    }
                } catch (e: Throwable) {
                    // Failures are logged and swallowed so navigation continues in the web view.
                    logError("Failed to load custom tabs intent for url $url, exception: ${e.message}")
                }
            }
            // Let the web view load the URL itself
            false
        } else if (url?.startsWith("file://") == true) {
            // Allow loading of local files in the web view
            false
        } else {
            sendAnalyticsEvent(
                createAnalyticsEvent("failedToVerifyUrlForInternalBrowser",
                    "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()")
                    .withPaymentView(paymentView).withParams(mapOf("url" to (url ?: "not-available")))
            )
            // The result for non-http, non-file schemes comes from the base class.
            handleDefaultUrlLoading(webView, url)
        }
    }
}
