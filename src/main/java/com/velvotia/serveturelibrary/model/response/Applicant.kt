package com.velvotia.serveturelibrary.model.response

/**
 * EmployStream applicant looked up by external id. The key is applicant_id under the underscore
 * policy; a numeric value is read as its string form.
 */
class Applicant(
    val applicantId: String? = null
)
