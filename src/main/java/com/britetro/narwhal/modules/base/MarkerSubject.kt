/*
 * App-wide channel of marker beans; values posted with no subscriber are lost.
 */
package com.britetro.narwhal.modules.base

import com.britetro.narwhal.data.model.marker.MarkerBean

object MarkerSubject : BaseSubject<MarkerBean>() {
    override val tag: String
        get() = "MarkerEvent"
}
