/*
 * Gson fills url from the "url" key and leaves it null when the key is absent.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints

import com.google.gson.annotations.SerializedName

internal data class EndPointUrl(
    @SerializedName("url") val url: String?,
)
