/*
 * Turns a workflow JSON and one profile attribute's saved choices into ordered onboarding steps.
 * getWorkflow walks the steps by order and calls getStatus for each, which keeps pendingFound so
 * each status depends on earlier steps.
 */
package com.velvotia.serveturelibrary.onboarding.model

import com.google.gson.Gson
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.response.GeneralData
import com.velvotia.serveturelibrary.model.response.ProfileInfo
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse

class OnBoardingMapper(
    private val profileInfoResponse: ProfileInfoResponse?,
    private val workflowGeneralData: GeneralData?) {

    /**
     * Never reset, so it carries into later getWorkflow calls on this instance.
     */
    private var pendingFound = false

    fun getWorkflow(): List<Step> {

        val onBoardingSteps = mutableListOf<Step>()

        // A null data_content makes Gson return null, which ends here with no steps.
        val workflow = Gson().fromJson(
            workflowGeneralData?.data_content,
            Workflow::class.java
        ) ?: return emptyList<Step>()


        val profileInfo: ProfileInfo? = profileInfoResponse?.profileInfo?.firstOrNull {
            it.attributeId == workflow.workflow_attribute_id
        }


        workflow.workflow?.sortedBy { it.order }?.forEach { workflowStep ->

            val listChoice: ListChoice? = profileInfo?.choiceList?.firstOrNull {
                it.id == workflowStep.attribute_choice_id
            }

            // A missing choice or a null isSelected counts as false.
            val status = listChoice?.isSelected?.let { isSelected ->
                getStatus(isSelected)
            } ?: getStatus(false)

            onBoardingSteps.add(
                Step(
                    title = workflowStep.step_title ?:"",
                    imageUrl = workflowStep.image_url?:"",
                    description = workflowStep.step_description?:"",
                    buttonTitle = workflowStep.button_title?:"",
                    buttonUrl = workflowStep.button_url?:"",
                    noActionText = workflowStep.no_action_text?:"",
                    mobilePartnerId = workflowStep.button_mobile_partner?:0,
                    status = status
                )
            )
        }

        // A COMPLETED last step means no step was pending, so a fully finished workflow yields no
        // steps.
        return if(onBoardingSteps.isEmpty()) emptyList() else {
            if(onBoardingSteps.last().status == Step.Status.COMPLETED) emptyList() else {
                onBoardingSteps
            }
        }
    }

    /**
     * A selected choice gives PENDING; steps before the first pending one are COMPLETED and steps
     * after it are NONE. Example: false, true, false, true gives COMPLETED, PENDING, NONE,
     * PENDING.
     */
    private fun getStatus(isPending: Boolean): Step.Status {

        return when {
            (!pendingFound && !isPending) -> Step.Status.COMPLETED
            isPending -> {
                pendingFound = true
                Step.Status.PENDING
            }
            else -> { Step.Status.NONE }
        }
    }

}
