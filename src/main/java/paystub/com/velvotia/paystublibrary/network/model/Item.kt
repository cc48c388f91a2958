/*
 * An empty open base type extended by the response models.
 */
package paystub.com.velvotia.paystublibrary.network.model

open class Item
