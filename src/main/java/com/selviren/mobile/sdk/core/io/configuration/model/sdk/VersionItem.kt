/*
 * Gson model of optional version ranges for the app, the OS and the SDK, each under its own key.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

import com.google.gson.annotations.SerializedName

internal data class VersionItem(
    @SerializedName("app") val app: VersionRange?,
    @SerializedName("os") val os: VersionRange?,
    @SerializedName("sdk") val sdk: VersionRange?,
)
