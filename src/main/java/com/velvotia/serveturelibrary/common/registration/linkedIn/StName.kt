/*
 * Wraps a name's Localized value, so its text is read as localized.enUS.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class StName(
    val localized: Localized
)
