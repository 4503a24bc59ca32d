/*
 * Holds the latest version details, update texts and link, and whether updating is forced.
 */
package com.example.notification

data class VersionInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val updateTitle: String,
    val updateMessage: String,
    val updateUrl: String,
    val isForceUpdate: Boolean
)
