/*
 * Wraps a single identifier string for one image element.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class Identifier(
    val identifier: String
)
