/*
 * Gson model of one override entry: package name and OS, an optional version filter, and the
 * override payload.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

import com.google.gson.annotations.SerializedName

internal data class OverrideConfig(
    @SerializedName("packageName") val packageName: String,
    @SerializedName("os") val os: String,
    @SerializedName("versions") val versions: VersionItem?,
    @SerializedName("override") val override: OverrideProperty,
)
