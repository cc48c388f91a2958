package com.velvotia.serveturelibrary.common.registration.linkedIn

/**
 * LinkedIn OAuth 2.0 settings. The client values are placeholders for the app's registered
 * LinkedIn application.
 */
object LinkedInConstants {
    const val TOKENURL = "https://www.linkedin.com/oauth/v2/accessToken"
    const val CLIENT_ID = "LINKEDIN_CLIENT_ID_PLACEHOLDER"
    const val CLIENT_SECRET = "LINKEDIN_CLIENT_SECRET_PLACEHOLDER"
    const val REDIRECT_URI = "https://redirect.example/linkedin"
}
