/*
 * Wraps one nullable Long id, which stays null unless assigned.
 */
package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

class BHBody(var id: Long? = null)
