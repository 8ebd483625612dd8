/*
 * Pairs an app's display name with its package name, both required.
 */
package co.zalderia.app.repository.entities

data class ReportAppInfo(
    val appName: String,
    val packageName: String
)
