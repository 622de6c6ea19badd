/*
 * App-wide channel of event beans, posted when an event row is tapped.
 */
package com.britetro.narwhal.modules.base

import com.britetro.narwhal.data.model.event.EventBean

object EventSubject : BaseSubject<EventBean>() {
    override val tag: String
        get() = "EventSubject"
}
