package com.velvotia.serveturelibrary.jobsearch.model

/**
 * Holds a list of job search items to pass as one event object.
 */
class UpdateJobSearchListEvent(val externalJobs: ArrayList<BaseJobSearchItem>)
