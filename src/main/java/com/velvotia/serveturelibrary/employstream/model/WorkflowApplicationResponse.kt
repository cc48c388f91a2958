/*
 * Carries a workflow application's fields. Every field is nullable, so a missing value stays null.
 */
package com.velvotia.serveturelibrary.employstream.model

data class WorkflowApplicationResponse(
    val e_verify: Any?,
    val id: String?,
    val name: String?,
    val order: String?,
    val status: String?,
    val workflow_id: String?
)
