/*
 * Holds a decoded profile: localized first and last names, the picture and the id.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

data class LinkedInProfileModel(
    val firstName: StName,
    val lastName: StName,
    val profilePicture: ProfilePicture,
    val id: String
)
