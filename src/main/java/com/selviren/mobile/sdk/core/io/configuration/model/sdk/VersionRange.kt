/*
 * Gson model of a version constraint: a list of exact matches ("eq") plus optional inclusive lower
 * ("gte") and upper ("lte") bounds, all kept as strings.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

internal data class VersionRange(
    @SerializedName("eq") val equal: ArrayList<String>?,
    @SerializedName("gte") val greaterThanOrEqual: String?,
    @SerializedName("lte") val lessThanOrEqual: String?,
)
