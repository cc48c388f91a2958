/*
 * Describes one search filter; the checks compare search_value exactly and case-sensitively
 * against "lookup" and "ext_code", so any other value makes both false.
 */
package com.velvotia.serveturelibrary.jobsearch.model

data class JobSearchConfig(
        val attribute: String,
        val search_field: String,
        val search_value: String,
        val map_action: String
){
    fun isLookUp(): Boolean {
        return search_value.equals(LOOKUP)
    }

    fun isExtCode(): Boolean {
        return search_value.equals(EXT_CODE)
    }


    companion object {
        private const val LOOKUP = "lookup"
        private const val EXT_CODE = "ext_code"
    }
}
