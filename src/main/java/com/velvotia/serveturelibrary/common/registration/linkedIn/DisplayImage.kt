/*
 * Holds an image's elements, each carrying its own list of identifiers.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class DisplayImage(
    val elements: List<Element>
)
