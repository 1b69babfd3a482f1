/*
 * Gson-mapped configuration with optional test and production endpoint URLs and a log level, read
 * from the JSON keys shown.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints

import com.google.gson.annotations.SerializedName
import com.selviren.mobile.sdk.core.io.configuration.model.config.LogLevel

internal data class EndPoints(
    @SerializedName("test-endpoint-url") val testEndpointUrl: EndPointUrl?,
    @SerializedName("prod-endpoint-url") val prodEndPointUrl: EndPointUrl?,
    @SerializedName("level") val level: LogLevel?,
)
