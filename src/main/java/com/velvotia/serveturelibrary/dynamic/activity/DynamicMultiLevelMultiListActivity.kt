/*
 * Shows a set of list choices whose names are pipe-separated paths as a collapsible multi-level
 * tree, lets the user toggle leaf entries, and returns the selection to the calling activity.
 * onCreate reads the choices and context from intent extras, then builds the tree with
 * buildAccordionList before handing it to the adapter. Leaf clicks arrive through onItemClick,
 * which adds or removes the node in selectedAccordionListItems. Back or submit calls setResult,
 * which rebuilds each selected leaf's full path and maps it back to its ListChoice.
 */
package com.velvotia.serveturelibrary.dynamic.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.MultiLevelChoiceAdapter
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField
import com.velvotia.serveturelibrary.model.AccordionListItem
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.multilevelrecyclerview.MultiLevelRecyclerView

class DynamicMultiLevelMultiListActivity : AppCompatActivity(),
    MultiLevelChoiceAdapter.OnItemClickListener {

    private var multiListDynamicField: MultiListDynamicField? = null
    private var attribute: Attribute? = null
    private var listChoices: List<ListChoice>? = null

    // Create the accordion list
    private var accordionList = ArrayList<AccordionListItem>()
    /**
     * Holds leaf nodes only. Entries are compared by reference, and the list is seeded in
     * buildAccordionList with the leaves of choices that arrive already selected.
     */
    private var selectedAccordionListItems = ArrayList<AccordionListItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_level_list)

        // The field's choiceList takes precedence, so the "items" extra is used only when there is
        // no field or the field's choiceList is null.
        multiListDynamicField = intent.getParcelableExtra("field")
        attribute = intent.getParcelableExtra("attribute")
        listChoices = multiListDynamicField?.choiceList
            ?: intent.getParcelableArrayListExtra("items")

        // This must run before the adapter is created below, because the adapter receives
        // accordionList as it stands at that point.
        buildAccordionList()


        // The toolbar title is assigned in order field, attribute, then the title extra, so the
        // last one present wins.
        val title = intent.getStringExtra("title")

        multiListDynamicField?.let { dynamicField ->
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = dynamicField.displayName
        }

        attribute?.let { attribute ->
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = attribute.displayName
        }

        title?.let {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = title
        }

        val back = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        // SRC_IN replaces the icon's colour with the given colour and keeps its shape.
        back.setColorFilter(
            resources.getColor(R.color.dark_blue_icon_color),
            PorterDuff.Mode.SRC_IN
        )

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = back

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<MultiLevelRecyclerView>(R.id.rv_multi_list)?.adapter =
            MultiLevelChoiceAdapter(
                accordionList,
                this
            )

        // The submit button goes through onBackPressed, so it returns the same result as the back
        // button.
        findViewById<Button>(R.id.submit)?.setOnClickListener { this.onBackPressed() }

        findViewById<Button>(R.id.submit)?.setBackgroundColor(ColorUtil.getPrimaryColor())


    }

    /**
     * Save the selected list choices on back
     */
    override fun onBackPressed() {

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // will not receive it.
        setResult()
        super.onBackPressed()
    }

    /**
     * Only leaves toggle.
     */
    override fun onItemClick(accordionListItem: AccordionListItem) {
        // Only save the last one
        if (!accordionListItem.hasChildren()) {
            // Identity matching keeps separate nodes distinct even when they show the same text on
            // different branches.
            val index =
                selectedAccordionListItems.indexOfFirst { it === accordionListItem }
            if (index == -1) {
                selectedAccordionListItems.add(accordionListItem)
            } else {
                selectedAccordionListItems.removeAt(index)
            }
        }
    }


    /**
     * If both a field and an attribute were passed, the attribute branch runs second and its
     * result replaces the field one. If neither was passed, no result is set and the caller gets
     * the default cancelled result.
     */
    private fun setResult() {

        multiListDynamicField?.let { dynamicField ->

            val intent = Intent()
            intent.putExtra("field_id", dynamicField.attributeId)

            // A leaf whose path matches no ListChoice maps to null, so the id list can contain
            // nulls.
            val listChoiceIds =
                selectedAccordionListItems.map { getListChoiceFrom(it) }.map { it?.id }

            intent.putIntegerArrayListExtra("list_choices", ArrayList(listChoiceIds))

            setResult(Activity.RESULT_OK, intent)
        }

        attribute?.let { attribute ->

            val intent = Intent()
            intent.putExtra("attribute_id", attribute.attributeId)
            val selectedListChoices =
                selectedAccordionListItems.map { getListChoiceFrom(it) }.map { it?.apply { isSelected = true } }
            intent.putParcelableArrayListExtra(
                "list_choice",
                ArrayList(selectedListChoices)
            )
            setResult(Activity.RESULT_OK, intent)
        }


    }

    /**
     * Walks from the leaf up through its parents, collecting each text, then reverses the list and
     * joins it with "|". For example, leaf "Red" under "Color" under "Paint" collects Red, Color,
     * Paint, which becomes "Paint|Color|Red" and is then matched against ListChoice.name.
     */
    private fun getListChoiceFrom(accordionListItem: AccordionListItem?): ListChoice? {

        val listItems = ArrayList<String>()
        var listItem = accordionListItem
        do {
            // A null text adds an empty segment, which keeps the number of path segments equal to
            // the node's depth.
            listItems.add(if (listItem?.text == null) "" else listItem.text!!)

            // The loop stops at the root, whose parent is not an AccordionListItem.
            if (listItem?.parent is AccordionListItem) {
                listItem = listItem.parent as AccordionListItem?
            } else {
                listItem = null
            }

        } while (listItem != null)

        val listItemName = listItems.asReversed().joinToString(separator = "|")

        return listChoices?.firstOrNull { it.name == listItemName }
    }

    /**
     * Splits each choice name on '|' and creates one node per segment at depth i. A node joins the
     * tree only if its parent path exists and it has no sibling with the same text. For "A|B"
     * followed by "A|C", the second choice's "A" node is discarded and "C" is attached under the
     * existing "A".
     */
    private fun buildAccordionList() {
        listChoices?.forEach { listChoice ->

            val listChoiceName = listChoice.name
            val isListChoiceSelected = listChoice.isSelected

            val listChoiceNameSplit = listChoiceName.split('|')

            (0..listChoiceNameSplit.size - 1).forEach { i ->

                val listItem = listChoiceNameSplit[i]

                // Each segment gets a new node built with its segment index, even when an equal
                // node already exists in the tree.
                val listChoice = AccordionListItem(i)
                listChoice.text = listItem

                // Only the last segment of a selected choice is recorded, matching onItemClick,
                // which toggles leaves only.
                if (i == listChoiceNameSplit.size - 1 && isListChoiceSelected) {
                    selectedAccordionListItems.add(listChoice)
                }

                // Every node along the path copies the choice's flag. A shared parent keeps the
                // flag of the first choice that created it.
                listChoice.isSelected = isListChoiceSelected

                // Build the cascading list tree structure

                when (i) {

                    // Root
                    0 -> {
                        val AccordionListItem = accordionList.firstOrNull { it.text == listItem }
                        if (AccordionListItem == null) {
                            accordionList.add(listChoice)
                        }
                    }

                    // The parent is found by the root text alone. If it is missing, parent is null
                    // and the segment is skipped.
                    1 -> {
                        val parent =
                            accordionList.firstOrNull { it.text == listChoiceNameSplit[0] }
                        val child = parent?.children?.filterIsInstance<AccordionListItem>()
                            ?.firstOrNull { it.text == listItem }
                        if (child == null && parent != null) {

                            parent.addChild(listChoice)
                        }
                    }

                    2 -> {
                        val parent =
                            accordionList.firstOrNull { it.text == listChoiceNameSplit[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[1] }
                        val child = parent?.children?.filterIsInstance<AccordionListItem>()
                            ?.firstOrNull { it.text == listItem }
                        if (child == null && parent != null) {

                            parent.addChild(listChoice)
                        }
                    }

                    // The same lookup goes one level deeper for each depth. Names with more than
                    // five segments match no branch, so their deeper segments are never added.
                    3 -> {
                        val parent =
                            accordionList.firstOrNull { it.text == listChoiceNameSplit[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[2] }
                        val child = parent?.children?.filterIsInstance<AccordionListItem>()
                            ?.firstOrNull { it.text == listItem }
                        if (child == null && parent != null) {
                            parent.addChild(listChoice)
                        }
                    }

                    4 -> {
                        val parent =
                            accordionList.firstOrNull { it.text == listChoiceNameSplit[0] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[1] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[2] }
                                ?.children?.filterIsInstance<AccordionListItem>()
                                ?.firstOrNull { it.text == listChoiceNameSplit[3] }
                        val child = parent?.children?.filterIsInstance<AccordionListItem>()
                            ?.firstOrNull { it.text == listItem }
                        if (child == null && parent != null) {
                            parent.addChild(listChoice)
                        }
                    }
                }
            }
        }
    }

}
