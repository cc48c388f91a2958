/*
 * Renders one ApplyQuestion as a question label above a radio group, with one radio button per
 * answer and each answer's checked state tracked in a map keyed by its text. content must be
 * assigned before setUpView, and each setUpView call inflates and appends another copy. Every
 * check change updates the map and notifies the listener, whose owner can then call validate or
 * allChecked.
 */
package com.velvotia.serveturelibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ApplyQuestion

class ApplyQuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    lateinit var content: ApplyQuestion
    var listener: OnQuestionAnswered? = null

    private val radioButtons = mutableMapOf<String, Boolean>()

    fun setUpView() {
        val view = RelativeLayout.inflate(context, R.layout.item_question, this)
        val tvQuestion: TextView = view.findViewById(R.id.question)
        val rgContainer: RadioGroup = view.findViewById(R.id.answerContainer)
        tvQuestion.text = content.question
        content.answers.forEach {
            val radioButton = RadioButton(context)
            radioButton.text = it
            radioButton.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            rgContainer.addView(radioButton)
            // Seeds the entry as unchecked; duplicate answer texts share one entry, so the latest
            // change to either wins.
            radioButtons[it] = false
            radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                radioButtons[buttonView.text.toString()] = isChecked
                listener?.answerUpdated()
            }
        }
    }

    fun validate(): Boolean {
        if (radioButtons.isEmpty())
            return false
        // Passes only when a checked answer is also in acceptableAnswers, e.g. answers A and B
        // with acceptable [B] and A checked gives false.
        for ((text, selected) in radioButtons)
            if (content.acceptableAnswers.contains(text) && selected)
                return true
        return false
    }

    // True as soon as any answer is checked
    fun allChecked(): Boolean {
        if (radioButtons.isEmpty())
            return false
        for ((_, selected) in radioButtons)
            if (selected)
                return true
        return false
    }

    interface OnQuestionAnswered {
        fun answerUpdated()
    }
}
