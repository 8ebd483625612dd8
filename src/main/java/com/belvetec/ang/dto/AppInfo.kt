package com.belvetec.ang.dto

/**
 * An installed launcher app for the per-app proxy and start-app lists. appIcon is an
 * android.resource:// uri; isSelected is 1 when the app is in the per-app proxy list, else 0.
 */
class AppInfo(
    var appName: String,
    var packageName: String,
    var appIcon: String,
    var isSystemApp: Boolean,
    var isSelected: Int,
) {
    /** isSelected under the name the per-app screen uses. */
    var selected: Int
        get() = isSelected
        @JvmName("putSelected") set(value) {
            isSelected = value
        }

    val isSelect: Boolean
        get() = isSelected == 1
}
