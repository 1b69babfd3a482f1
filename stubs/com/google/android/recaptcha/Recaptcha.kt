// Stand-in for Google's reCAPTCHA client (a sign-in service, not rebuilt): getClient fails on a blank site key; a
// client's token is made from its key and the action.
package com.google.android.recaptcha

import android.app.Application
import java.util.UUID

object Recaptcha {
    suspend fun getClient(application: Application, siteKey: String): Result<RecaptchaClient> =
        if (siteKey.isBlank()) {
            Result.failure(RecaptchaException(IllegalArgumentException("Blank site key")))
        } else {
            Result.success(RecaptchaClient(siteKey))
        }
}

class RecaptchaClient internal constructor(private val siteKey: String) {
    suspend fun execute(action: RecaptchaAction): Result<String> =
        Result.success("$siteKey.${action.action}.${UUID.randomUUID()}")
}

class RecaptchaAction private constructor(val action: String) {
    companion object {
        fun custom(customAction: String): RecaptchaAction = RecaptchaAction(customAction)
    }
}

class RecaptchaException(cause: Throwable) : Exception("reCAPTCHA failed", cause)
