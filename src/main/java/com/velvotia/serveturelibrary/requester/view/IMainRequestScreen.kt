package com.velvotia.serveturelibrary.requester.view

import android.content.Context

import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController

/**
 * View contract for MainRequestPresenter.
 */
interface IMainRequestScreen {
    fun getActivityContext(): Context

    fun getAttributeCollectionController(): AttributeCollectionController?

    fun onAttributeCollectionReady(attributeCollectionController: AttributeCollectionController)

    fun setTabLayoutTexts(stringKeys: ArrayList<String>)

    fun showLoadingBar()

    fun hideLoadingBar()
}
