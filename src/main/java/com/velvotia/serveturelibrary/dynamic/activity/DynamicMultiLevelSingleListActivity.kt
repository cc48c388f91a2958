/*
 * Shows a field's choices as a nested, expandable list and returns the one the user picks.
 * onCreate reads a SingleListDynamicField from the "field" extra and turns its "|"-separated
 * choice names into a tree of AccordionListItem nodes. It hands that tree to
 * MultiLevelChoiceAdapter, with this activity as the click listener. A click on a leaf stores it
 * and goes back, and every back path runs setResult. setResult rebuilds the leaf's full name,
 * matches it to a choice and returns the field's attributeId and the choice id.
 */
package com.velvotia.serveturelibrary.dynamic.activity

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.MultiLevelChoiceAdapter
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.model.AccordionListItem
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.multilevelrecyclerview.MultiLevelRecyclerView

class DynamicMultiLevelSingleListActivity : AppCompatActivity(), MultiLevelChoiceAdapter.OnItemClickListener {
    private var singleListDynamicField: SingleListDynamicField? = null
    private var listChoices: List<ListChoice>? = null
    /**
     * Holds only the top-level nodes; deeper levels hang off them as children. It is filled once,
     * before the adapter receives it.
     */
    private val accordionList = ArrayList<AccordionListItem>()
    /**
     * Stays null until a leaf is clicked, and while it is null setResult sets no result.
     */
    private var selectedAccordionListItem: AccordionListItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_level_list)

        singleListDynamicField = intent.getParcelableExtra<SingleListDynamicField>("field")
        listChoices = singleListDynamicField?.choiceList
        // Must run after listChoices is assigned and before the adapter is created further down,
        // because the adapter is given accordionList as it stands at that point.
        buildAccordionList()
        val title = intent.getStringExtra("title")
        if (singleListDynamicField != null) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = singleListDynamicField!!.displayName
        }
        // The "title" extra is applied after displayName, so it wins when both are present.
        if (title != null) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = title
        }
        val backArrowDrawable = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        backArrowDrawable.setColorFilter(
            resources.getColor(R.color.dark_blue_icon_color),
            PorterDuff.Mode.SRC_IN
        )
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.navigationIcon = backArrowDrawable
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val multiLevelRecyclerView: MultiLevelRecyclerView? =
            findViewById(R.id.rv_multi_list)
        multiLevelRecyclerView?.setLayoutManager(LinearLayoutManager(this))
        val adapterMultiLevel = MultiLevelChoiceAdapter(accordionList, this)
        multiLevelRecyclerView?.setAdapter(adapterMultiLevel)
        // The submit button is hidden because clicking a leaf already ends the screen.
        findViewById<Button?>(R.id.submit)?.visibility = View.GONE
        findViewById<Button?>(R.id.submit)?.setBackgroundColor(ColorUtil.getPrimaryColor())
    }

    /**
     * setResult runs before super so the result is in place before the activity finishes. This
     * covers the toolbar arrow, system back and the leaf click in onItemClick.
     */
    override fun onBackPressed() {
        setResult()
        super.onBackPressed()
    }

    override fun onItemClick(accordionListItem: AccordionListItem) {
        // Clicks on items that have children are ignored here; only a leaf ends the selection.
        if (!accordionListItem.hasChildren()) {
            selectedAccordionListItem = accordionListItem
            onBackPressed()
        }
    }

    private fun setResult() {
        val field = singleListDynamicField
        if (field != null) {
            val listItem = getListChoiceFrom(selectedAccordionListItem)
            // A null here means nothing was picked or no choice name matched, so the caller
            // receives no RESULT_OK.
            if (listItem != null) {
                val intent = Intent()
                intent.putExtra("field_id", field.attributeId)
                intent.putExtra("list_choice", listItem.id)
                setResult(RESULT_OK, intent)
            }
        }
    }


    // Rebuilds the "|"-separated path from the item up to its root and finds the matching choice.
    private fun getListChoiceFrom(accordionListItem: AccordionListItem?): ListChoice? {
        var tempParent = accordionListItem
        val parts = ArrayList<String>()
        do {
            parts.add(tempParent?.text ?: "")
            tempParent = tempParent?.getParent() as? AccordionListItem
        } while (tempParent != null)
        val choiceName = parts.reversed().joinToString("|")
        return listChoices?.firstOrNull { it.name == choiceName}
    }


    // Choice names are "|"-separated paths; each part is added once under its parent, up to five levels.
    private fun buildAccordionList() {
        listChoices?.forEach { listChoice ->
            val choiceText = listChoice.name
            val choiceIsSelected = listChoice.isSelected
            // For "Colors|Paint|Blue", splitParts is [Colors, Paint, Blue] and the loop handles
            // indices 0, 1 and 2 in order.
            val splitParts = choiceText.split('|')

            for (i in splitParts.indices) {
                val currentPart = splitParts[i]

                // The constructor gets the depth index, so a top-level node is built with 0.
                val newItem = AccordionListItem(i)
                newItem.text = currentPart
                // Only the last part, the leaf, takes the choice's isSelected; intermediate nodes
                // keep their default.
                if (i == splitParts.size - 1) {
                    newItem.isSelected = choiceIsSelected
                }

                // Each branch finds the parents again from the root by text, taking the first
                // match, so siblings with the same text merge into one node. A part at index 5 or
                // deeper matches no branch and is dropped.
                when (i) {
                    0 -> {
                        val existingTopLevelItem = accordionList.firstOrNull { it.text == currentPart }
                        // A top-level text already present from an earlier choice is not added
                        // again, so later choices attach their children to the existing node.
                        if (existingTopLevelItem == null) accordionList.add(newItem)
                    }
                    1 -> {
                        val parent = accordionList.firstOrNull { it.text == splitParts[0] }
                        val existingChild = parent?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == currentPart }
                        // The parent exists because index 0 of the same choice was just added or
                        // found. The safe call skips addChild if the lookup still returns null.
                        if (existingChild == null) parent?.addChild(newItem)
                    }
                    2 -> {
                        val parent1 = accordionList.firstOrNull { it.text == splitParts[0] }
                        val parent2 = parent1?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[1] }
                        val existingChild = parent2?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == currentPart }
                        if (existingChild == null) parent2?.addChild(newItem)
                    }
                    3 -> {
                        val parent1 = accordionList.firstOrNull { it.text == splitParts[0] }
                        val parent2 = parent1?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[1] }
                        val parent3 = parent2?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[2] }
                        val existingChild = parent3?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == currentPart }
                        if (existingChild == null) parent3?.addChild(newItem)
                    }
                    4 -> {
                        val parent1 = accordionList.firstOrNull { it.text == splitParts[0] }
                        val parent2 = parent1?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[1] }
                        val parent3 = parent2?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[2] }
                        val parent4 = parent3?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == splitParts[3] }
                        val existingChild = parent4?.getChildren()?.filterIsInstance<AccordionListItem>()?.firstOrNull { it.text == currentPart }
                        if (existingChild == null) parent4?.addChild(newItem)
                    }
                }
            }
        }
    }
}
