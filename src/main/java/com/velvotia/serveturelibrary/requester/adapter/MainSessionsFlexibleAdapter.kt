/*
 * Wraps FlexibleAdapter over a list of flexible items, holding a Context and two view type
 * constants but adding no overrides of its own.
 */
package com.velvotia.serveturelibrary.requester.adapter

import android.content.Context
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class MainSessionsFlexibleAdapter(
    items: List<IFlexible<*>>?,
    private val context: Context
) :
    FlexibleAdapter<IFlexible<*>>(items) {

    private val HEADER_TYPE = 1
    private val NORMAL_TYPE = 2

    companion object {
        private val TAG = MainSessionsFlexibleAdapter::class.java.simpleName
    }
}
