/*
 * Callback for reporting that one dynamic field's value changed.
 */
package com.velvotia.serveturelibrary.dynamic.view

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField

interface DynamicFieldChangeListener {
    fun dynamicFieldChanged(dynamicField: DynamicField)

}
