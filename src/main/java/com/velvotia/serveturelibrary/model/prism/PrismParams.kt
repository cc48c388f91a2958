/*
 * Immutable holder of a partner id and start and end strings, compared by value.
 */
package com.velvotia.serveturelibrary.model.prism

data class PrismParams(
        val mobile_partner_id: String,
        val start_date: String,
        val end_date: String
)
