package com.velvotia.serveturelibrary.dynamic.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField
import com.velvotia.serveturelibrary.util.ViewUtil
import java.util.regex.Pattern

/**
 * Dynamic field widget for handling text data that might contain HTML formatting
 */
class DynamicTextWidget : DynamicWidgetView<DynamicField> {

    private var nameTv: TextView? = null
    private var valueTv: TextView? = null

    private var text: SpannableString = SpannableString("")

    constructor(context: Context, dynamicField: DynamicField, editable: Boolean, layout: Int) : super(context, dynamicField, editable, layout)

    constructor(context: Context, dynamicField: DynamicField, editable: Boolean, text: String?, layout: Int) : this(context, dynamicField, editable, layout) {
        this.text = SpannableString(text ?: "")
        nameTv?.text = dynamicField.displayName
        setValueText(text)
        adjustValueTextPosition()
    }

    override fun createView(layout: Int): View {
        val view = View.inflate(context, layout, null)
        nameTv = view.findViewById(R.id.dynamic_field_name)
        valueTv = view.findViewById(R.id.dynamic_field_value)
        return view
    }

    /**
     * Count fields show a duration string, text fields show their text, and any other type clears
     * the value.
     */
    override fun refreshView() {
        val value = when (dynamicField) {
            is CountDynamicField -> ViewUtil.getDurationValue((dynamicField as CountDynamicField).count)
            is TextDynamicField -> (dynamicField as TextDynamicField).text
            else -> null
        }
        text = SpannableString(value ?: "")
        setValueText(value)
        adjustValueTextPosition()
    }

    /**
     * If the input text is HTML it is rendered with the {@link Html} class. Otherwise the text
     * is simply set for display.
     */
    private fun setValueText(value: String?) {
        if (isHtml(value)) {
            // From API N the flags put a single line break after lists, headings, divs, paragraphs
            // and blockquotes. Older APIs only have the deprecated overload.
            val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SpannableString(Html.fromHtml(value, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE))
            } else {
                @Suppress("DEPRECATION")
                SpannableString(Html.fromHtml(value))
            }

            valueTv?.text = html

        // Carriage return characters may appear in server data and prevent
        // text from wrapping properly for TextViews with "wrap content" widths
        } else {
            valueTv?.text = value?.replace("\r", "\n")
        }
    }

    /**
     * Certain types of display results may make the value field too large to wrap side-by-side
     * with the name field, in this case we stack them with a certain layout constraint.
     */
    private fun adjustValueTextPosition() {
        val nameLayout = nameTv?.layoutParams as? RelativeLayout.LayoutParams
        val valueLayout = valueTv?.layoutParams as? RelativeLayout.LayoutParams

        // Thirty characters is the cutoff. A 31-character text stacks the value below the name; 30
        // or fewer keeps them side by side.
        if (text.length > 30) {
            // Each branch removes the other branch's rule, so repeated calls switch layouts
            // without RIGHT_OF and BELOW both being set.
            nameLayout?.removeRule(RelativeLayout.CENTER_VERTICAL)
            valueLayout?.removeRule(RelativeLayout.RIGHT_OF)
            valueLayout?.addRule(RelativeLayout.BELOW, R.id.dynamic_field_name)
        } else {
            nameLayout?.addRule(RelativeLayout.CENTER_VERTICAL)
            valueLayout?.removeRule(RelativeLayout.BELOW)
            valueLayout?.addRule(RelativeLayout.RIGHT_OF, R.id.dynamic_field_name)
        }
    }

    /**
     * Briefly check if a string is HTML before attempting to render as such.
     */
    private fun isHtml(input: String?) : Boolean {
        // A null input is never treated as HTML.
        return input?.let {
            // find() matches anywhere in the string, so "a <b>x</b>" counts as HTML. "a < b > c"
            // does not, because a tag needs a word character right after "<".
            htmlPattern.matcher(input).find()
        } ?: false
    }

    companion object {
        // Match start tag, end tag, self-closing tag, or HTML entity such as &nbsp - just enough to determine if we should render HTML
        private const val TAG_START = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>"
        private const val TAG_END = "</\\w+>"
        private const val TAG_SELF_CLOSING = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>"
        private const val HTML_ENTITY = "&[a-zA-Z][a-zA-Z0-9]+;"
        /**
         * DOTALL lets a start tag match an end tag on a later line. An entity needs two or more
         * alphanumerics after "&", so "&lt;" matches but numeric forms like "&#39;" do not.
         */
        private val htmlPattern = Pattern.compile(
            "($TAG_START.*$TAG_END)" +
            "|($TAG_SELF_CLOSING)" +
            "|($HTML_ENTITY)", Pattern.DOTALL)
    }
}
