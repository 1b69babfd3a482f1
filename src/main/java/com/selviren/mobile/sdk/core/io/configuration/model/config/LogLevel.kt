/*
 * Gson reads the lowercase names debug, info, warning and error in configuration JSON as these
 * four levels.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.google.gson.annotations.SerializedName

internal enum class LogLevel {
    @SerializedName("debug") DEBUG,
    @SerializedName("info") INFO,
    @SerializedName("warning") WARNING,
    @SerializedName("error") ERROR,
}
