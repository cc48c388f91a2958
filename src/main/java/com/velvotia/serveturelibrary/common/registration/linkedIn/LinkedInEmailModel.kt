/*
 * Holds the decoded email response as a list of ElementEmail entries.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class LinkedInEmailModel(
    val elements: List<ElementEmail>
)
