/*
 * Shows a list of single-choice items passed in the launching intent and returns the tapped item
 * to the caller as a RESULT_OK result. When the attribute's type is "location", an extra item is
 * added to the end of the list before the adapter is built. Tapping that last row opens
 * MapActivity for a result, and an Address it returns is wrapped in an AddressTargetLocation. Both
 * the list path and the map path end in finishWithChoice.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.location.Address
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.adapter.SingleChoiceAdapter
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.SingleChoiceItem
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.targetLocation.AddressTargetLocation

class SingleListWithExtraOptionActivity : AppCompatActivity() {
    /**
     * Read from the "attribute" extra. It sets the toolbar title, its type decides whether the map
     * option is added and which click handler the last row gets, and its id goes back in the
     * result.
     */
    var attribute: Attribute? = null
    /**
     * Null when the "items" extra is missing, and then the safe call in addExtraOptionForAttribute
     * adds nothing.
     */
    private var items: MutableList<SingleChoiceItem>? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recycler_with_action_bar)

        attribute = intent.getParcelableExtra("attribute")
        items = intent.getParcelableArrayListExtra<SingleChoiceItem>("items")?.toMutableList()

        // This must run before the adapter is created, so the added option is counted in itemCount
        // and becomes the last row.
        addExtraOptionForAttribute(attribute)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = attribute?.displayName
        val upArrow = resources.getDrawable(R.drawable.ic_navigate_before_white_24dp)
        upArrow.setColorFilter(resources.getColor(R.color.dark_blue_icon_color), PorterDuff.Mode.SRC_IN)
        toolbar.navigationIcon = upArrow
        toolbar.setNavigationOnClickListener { onBackPressed() }

        recyclerView = findViewById(R.id.recycler_with_ab)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = object : SingleChoiceAdapter(this, items) {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // Only the last row is treated specially, and only for location attributes. For
                // example, 3 received items plus the map option give itemCount 4, so position 3
                // opens the map while positions 0 to 2 return their item.
                if (position == itemCount - 1) {
                    // For location attributes the last item is the "choose from map" option
                    when (attribute?.getType()) {
                        "location" -> {
                            holder.itemView.setOnClickListener {
                                intent = Intent(this@SingleListWithExtraOptionActivity.baseContext, MapActivity::class.java)
                                // The pick comes back in onActivityResult under
                                // CUSTOM_LOCATION_REQUEST_CODE.
                                startActivityForResult(intent, CUSTOM_LOCATION_REQUEST_CODE)
                            }
                        }
                        else -> {
                            holder.itemView.setOnClickListener {
                                val item = choices[position] as SingleChoiceItem
                                finishWithChoice(item)
                            }
                        }
                    }
                } else {
                    holder.itemView.setOnClickListener {
                        val item = choices[position] as SingleChoiceItem
                        finishWithChoice(item)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, a missing result intent or a missing "address" extra does not finish
        // the activity, so the list stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == CUSTOM_LOCATION_REQUEST_CODE) {
            data ?: return
            val address = data.getParcelableExtra<Address>("address")
            address ?: return
            finishWithChoice(AddressTargetLocation(address))
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Only the "location" type adds an option; every other type, or a null attribute, leaves the
     * list as received.
     */
    private fun addExtraOptionForAttribute(attribute: Attribute?) {
        when (attribute?.getType()) {
            "location" -> {
                items?.add(StratusLocation().apply { setName(getString(R.string.map_choose_from_map)) })
            }
        }
    }

    /**
     * The caller reads the chosen item from "list_choice" and the attribute id from
     * "attribute_id", which is null when no attribute was passed.
     */
    internal fun finishWithChoice(choice: SingleChoiceItem) {
        val intent = Intent()
        intent.putExtra("list_choice", choice)
        intent.putExtra("attribute_id", attribute?.attributeId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the map picker's result.
         */
        val CUSTOM_LOCATION_REQUEST_CODE = 1061
    }
}
