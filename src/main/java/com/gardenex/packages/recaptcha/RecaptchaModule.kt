/*
 * Bridges the reCAPTCHA client to React Native. initialize creates a client once and keeps it in a
 * field, and execute then uses that client to turn an action name into a token. Both run the
 * library calls on a shared IO coroutine scope and settle the JavaScript promise from there. The
 * scope is cancelled when the React instance is destroyed.
 */
package com.gardenex.packages.recaptcha

import android.app.Application
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaAction
import com.google.android.recaptcha.RecaptchaClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RecaptchaModule(
    context: ReactApplicationContext,
    private val application: Application
) : ReactContextBaseJavaModule(context) {

    private var recaptchaClient: RecaptchaClient? = null

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope for later calls.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val initializing = AtomicBoolean(false)

    @ReactMethod
    fun execute(action: String, promise: Promise) {
        if (recaptchaClient == null) {
            return promise.reject("Recaptcha", "not initialized")
        }
        coroutineScope.launch {
            val client = recaptchaClient ?: return@launch
            val recaptchaAction = RecaptchaAction.custom(action)
            client.execute(recaptchaAction)
                .onSuccess { token ->
                    promise.resolve(token)
                }
                .onFailure {
                    // The rejection code is the string form of the cause, which reads "null" when
                    // there is no cause.
                    promise.reject(it.cause.toString(), it.toString())
                }
        }
    }

    override fun getName(): String {
        return "RecaptchaModule"
    }

    @ReactMethod
    fun initialize(key: String, promise: Promise) {
        if (recaptchaClient != null) {
            return promise.resolve(false)
        }
        // Only one getClient runs at a time; a caller arriving meanwhile is rejected at once.
        if (!initializing.compareAndSet(false, true)) {
            return promise.reject("Recaptcha", "initializing")
        }
        coroutineScope.launch {
            Recaptcha.getClient(application, key)
                .onSuccess {
                    // The client is stored before the flag is cleared, so any caller that passes
                    // the flag afterwards resolves false instead of starting a second getClient.
                    recaptchaClient = it
                    initializing.set(false)
                    promise.resolve(true)
                }
                .onFailure {
                    // Clearing the flag on failure lets a later initialize call try again.
                    initializing.set(false)
                    promise.reject(it.cause.toString(), it.toString())
                }
        }
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        coroutineScope.cancel()
    }
}
