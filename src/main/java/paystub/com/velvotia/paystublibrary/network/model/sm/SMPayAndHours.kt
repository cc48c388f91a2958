/*
 * A list of pay-and-hours items in which each override only calls the ArrayList version, so
 * behaviour is unchanged.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

class SMPayAndHours: ArrayList<SMPayAndHoursItem>(){
    /**
     * Lookups here and in indexOf, lastIndexOf and remove match items by data-class equality over
     * every field.
     */
    override operator fun contains(element: SMPayAndHoursItem): Boolean = super.contains(element)

    override val size: Int get() = super.size

    override fun indexOf(element: SMPayAndHoursItem): Int = super.indexOf(element)

    override fun lastIndexOf(element: SMPayAndHoursItem): Int = super.lastIndexOf(element)

    override fun removeAt(index: Int): SMPayAndHoursItem = super.removeAt(index)

    override fun remove(element: SMPayAndHoursItem): Boolean = super.remove(element)
}
