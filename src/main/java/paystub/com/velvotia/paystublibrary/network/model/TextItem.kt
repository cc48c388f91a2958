/*
 * Wraps one non-null text string as an Item, without parcel support.
 */
package paystub.com.velvotia.paystublibrary.network.model

class TextItem(val text:String):Item()
