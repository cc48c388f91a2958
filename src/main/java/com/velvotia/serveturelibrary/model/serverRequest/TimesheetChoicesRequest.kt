package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of getTimeSheetChoices; showVerified also lists orders whose shifts are all verified.
 */
class TimesheetChoicesRequest(val showVerified: Boolean)
