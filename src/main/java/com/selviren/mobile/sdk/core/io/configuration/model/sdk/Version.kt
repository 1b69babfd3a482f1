/*
 * Holds a three-part numeric version that can be parsed from loose text, compared and printed.
 * parse pads missing parts with zero. It returns null for blank input, and for unparseable input
 * after logging the error. equals, hashCode and compareTo all use only major, minor and patch, so
 * they agree with each other.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

import com.selviren.mobile.sdk.core.log.logError

internal class Version(
    val major: Int,
    val minor: Int,
    val patch: Int,
) : Comparable<Version> {

    companion object {
        fun parse(string: String?): Version? {
            if (string.isNullOrBlank()) {
                return null
            }

            var version: Version? = null
            try {
                // Keeps only digits and dots, so "v1.2.3-beta" becomes "1.2.3". "2.0" gives [2,
                // 0], which the loop pads to 2.0.0. Any parts after the third are ignored.
                val digitsString = string.replace("[^0-9.]".toRegex(), "")
                val numbersStrings = digitsString.split(".")
                var numbers = numbersStrings.map { it.toInt() }
                while (numbers.size < 3) {
                    numbers = numbers + 0
                }
                version = Version(
                    major = numbers[0],
                    minor = numbers[1],
                    patch = numbers[2],
                )
            } catch (error: Throwable) {
               // An empty part, as from "abc" or "1..2", or an out-of-range number makes toInt
               // throw, so the result stays null.
               logError("Failed to parse version \"$string\", exception: ${error.javaClass}: ${error.message}")
            }
            return version
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other == null -> false
            other !is Version -> false
            major != other.major -> false
            minor != other.minor -> false
            patch != other.patch -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    /**
     * Orders by major, then minor, then patch, so 1.10.0 is greater than 1.9.9.
     */
    override operator fun compareTo(other: Version): Int {
        if (major > other.major) return 1
        if (major < other.major) return -1
        if (minor > other.minor) return 1
        if (minor < other.minor) return -1
        if (patch > other.patch) return 1
        if (patch < other.patch) return -1
        return 0
    }
}
