/*
 * Holds one html_data string, matched to JSON by its property name.
 */
package com.velvotia.serveturelibrary.model.response

data class BullhornTimeAndExpenseResponse(
    val html_data: String
)
