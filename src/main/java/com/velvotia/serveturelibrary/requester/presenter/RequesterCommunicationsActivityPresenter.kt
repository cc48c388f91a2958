package com.velvotia.serveturelibrary.requester.presenter

import android.widget.ArrayAdapter

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.requester.screen.IRequesterCommunicationsScreen
import com.velvotia.serveturelibrary.util.DataManager

import java.util.Calendar

/**
 * Presenter for the requester's notification silence setting. The end of the silence period is
 * stored under "silence" (epoch millis) and the chosen spinner position under "selected_time",
 * the same keys the provider's communication settings use.
 */
class RequesterCommunicationsActivityPresenter(screen: IRequesterCommunicationsScreen) :
        Presenter<IRequesterCommunicationsScreen, Any>(screen, null) {

    private var selectedSilenceItem = 0
    private var silenceInMinutes = 0
    private var silenceIndefinitely = false

    fun navigateBack() {
        screen?.close()
    }

    /**
     * Item order must match the positions in silenceSpinnerClicked, from 0 "Not set" to 9
     * "Indefinitely".
     */
    fun initSilenceSpinnerAdapter(itemLayout: Int): ArrayAdapter<String> {
        val adapter = ArrayAdapter<String>(screen.context, itemLayout)
        adapter.add("Not set")
        adapter.add("30 min")
        adapter.add("1 hour")
        adapter.add("4 hours")
        adapter.add("8 hours")
        adapter.add("10 hours")
        adapter.add("1 day")
        adapter.add("1 week")
        adapter.add("1 month")
        adapter.add("Indefinitely")
        return adapter
    }

    /**
     * Returns 0 once the stored silence end time has passed; otherwise the last saved position.
     */
    fun getDefaultSelection(): Int {
        if (DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            return 0
        }
        return DataManager.integerValueWithKey("selected_time")
    }

    fun silenceSpinnerClicked(position: Int) {
        selectedSilenceItem = position
        silenceIndefinitely = false
        when (position) {
            0 -> silenceInMinutes = 0
            1 -> silenceInMinutes = 30
            2 -> silenceInMinutes = 60
            3 -> silenceInMinutes = 240
            4 -> silenceInMinutes = 480
            5 -> silenceInMinutes = 600
            6 -> silenceInMinutes = 1440
            7 -> silenceInMinutes = 10080
            8 -> silenceInMinutes = 40320
            9 -> silenceIndefinitely = true
        }
    }

    /**
     * "Indefinitely" is stored as now plus 100 years. "Not set" stores now, which has already
     * passed on the next read.
     */
    fun saveCommunicationPreference() {
        val calendar = Calendar.getInstance()
        if (silenceIndefinitely) {
            calendar.add(Calendar.YEAR, 100)
        } else {
            calendar.add(Calendar.MINUTE, silenceInMinutes)
        }
        DataManager.putLongValueWithKey("silence", calendar.timeInMillis)
        DataManager.putIntegerValueWithKey("selected_time", selectedSilenceItem)
        screen?.close()
    }
}
