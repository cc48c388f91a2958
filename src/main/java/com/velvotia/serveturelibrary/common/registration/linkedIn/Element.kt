/*
 * Groups the Identifier entries that belong to one DisplayImage element.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class Element(
    val identifiers: List<Identifier>
)
