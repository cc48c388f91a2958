/*
 * Carries the email address nested under an email element's handle~ object.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class Handle(
    val emailAddress: String
)
