/*
 * Gson wrapper for the override payload, holding an optional analytics EndPoints block under the
 * "analytics" key.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

import com.google.gson.annotations.SerializedName
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.EndPoints

internal data class OverrideProperty(
    @SerializedName("analytics") val analytics: EndPoints?,
)
