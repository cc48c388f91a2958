/*
 * Request body that wraps each realm number in an object with a realm field. Both fields default
 * to null, and Gson leaves null fields out by default.
 */
package com.velvotia.serveturelibrary.model.serverRequest

import com.google.gson.annotations.SerializedName

class RealmAttributesRequest(

    @SerializedName("realm_list")
    val realmList: List<Realm>? = null,

    @SerializedName("enterprise_id")
    val enterpriseId: Int? = null
){
    class Realm(val realm: Int)
}
