package com.velvotia.serveturelibrary.requester.view

import android.location.Address

/**
 * Host of MapFragment.
 */
interface IMapScreen {
    fun onNewAddressResolved(address: Address)

    fun onSubmitCalled()
}
