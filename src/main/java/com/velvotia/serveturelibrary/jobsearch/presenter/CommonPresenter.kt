package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory
import com.velvotia.serveturelibrary.util.DateUtil
import org.joda.time.DateTime

/**
 * Helpers shared by the job search presenters: the saved search history and the US state codes.
 */
class CommonPresenter(private val context: Context) {

    private val prefs = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE)

    /**
     * Saved searches, newest first.
     */
    val historyList: ArrayList<ExternalJobSearchHistory>
        get() {
            val json = prefs.getString(HISTORY_KEY, null) ?: return ArrayList()
            val type = object : TypeToken<ArrayList<ExternalJobSearchHistory>>() {}.type
            return Gson().fromJson(json, type)
        }

    /**
     * Blank texts are not saved. A text searched again moves to the top with the new date.
     */
    fun saveSearch(searchText: String) {
        val text = searchText.trim()
        if (text.isEmpty()) return
        val list = historyList
        list.removeAll { it.searchText.equals(text, ignoreCase = true) }
        list.add(0, ExternalJobSearchHistory(text, DateTime.now().toString(DateUtil.getTinyDatePattern())))
        prefs.edit().putString(HISTORY_KEY, Gson().toJson(list)).apply()
    }

    /**
     * Two-letter code of a US state (or DC) given its name, as geocoder admin areas give it;
     * null when the name is not a state.
     */
    fun populateStates(stateName: String?): String? {
        if (stateName == null) return null
        val name = stateName.trim()
        states[name]?.let { return it }
        // Some geocoders already answer with the code.
        return states.values.firstOrNull { it.equals(name, ignoreCase = true) }
            ?: states.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
    }

    companion object {
        private const val HISTORY_PREFS = "job_search_history"
        private const val HISTORY_KEY = "history"

        private val states = linkedMapOf(
            "Alabama" to "AL", "Alaska" to "AK", "Arizona" to "AZ", "Arkansas" to "AR",
            "California" to "CA", "Colorado" to "CO", "Connecticut" to "CT", "Delaware" to "DE",
            "District of Columbia" to "DC", "Florida" to "FL", "Georgia" to "GA", "Hawaii" to "HI",
            "Idaho" to "ID", "Illinois" to "IL", "Indiana" to "IN", "Iowa" to "IA",
            "Kansas" to "KS", "Kentucky" to "KY", "Louisiana" to "LA", "Maine" to "ME",
            "Maryland" to "MD", "Massachusetts" to "MA", "Michigan" to "MI", "Minnesota" to "MN",
            "Mississippi" to "MS", "Missouri" to "MO", "Montana" to "MT", "Nebraska" to "NE",
            "Nevada" to "NV", "New Hampshire" to "NH", "New Jersey" to "NJ", "New Mexico" to "NM",
            "New York" to "NY", "North Carolina" to "NC", "North Dakota" to "ND", "Ohio" to "OH",
            "Oklahoma" to "OK", "Oregon" to "OR", "Pennsylvania" to "PA", "Rhode Island" to "RI",
            "South Carolina" to "SC", "South Dakota" to "SD", "Tennessee" to "TN", "Texas" to "TX",
            "Utah" to "UT", "Vermont" to "VT", "Virginia" to "VA", "Washington" to "WA",
            "West Virginia" to "WV", "Wisconsin" to "WI", "Wyoming" to "WY"
        )
    }
}
