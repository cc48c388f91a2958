/*
 * Gson parse target for the workflow JSON; property names are written in snake_case to match the
 * JSON keys, and nullable step fields let absent keys arrive as null.
 */
package com.velvotia.serveturelibrary.onboarding.model

data class Workflow(
    val workflow: List<WorkflowStep>?,
    val workflow_attribute_id: Int
) {
    data class WorkflowStep(
        val attribute_choice_id: Int?,
        val image_url: String?,
        val order: Int?,
        val button_url: String?,
        val button_title: String?,
        val step_title: String?,
        val step_description: String?,
        val no_action_text: String?,
        val button_mobile_partner: Int?
    )
}
