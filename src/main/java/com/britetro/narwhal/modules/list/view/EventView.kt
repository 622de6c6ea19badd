/*
 * Routes each stage of an event's flow to its own detail screen: every method builds one screen
 * object, wires its callbacks and shows it with the given data on the stored activity. init must
 * run first, because the activity is a lateinit field and any other call before it throws. Some
 * callbacks chain screens inside this class, such as apply opening after PreApply submits, and
 * calling or applied opening the share screen through preShare. Other callbacks post to the shared
 * MarkerSubject and EventSubject streams.
 */
package com.britetro.narwhal.modules.list.view

import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.data.model.event.ApplyBean
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.downgradeMarkerToUncleaned
import com.britetro.narwhal.modules.base.EventSubject
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.mvp.ShareEvent
import com.britetro.narwhal.modules.list.view.detail.event.ApplyDetail
import com.britetro.narwhal.modules.list.view.detail.event.ApplyEvent
import com.britetro.narwhal.modules.list.view.detail.event.CallingEvent
import com.britetro.narwhal.modules.list.view.detail.event.EditEvent
import com.britetro.narwhal.modules.list.view.detail.event.EventDone
import com.britetro.narwhal.modules.list.view.detail.event.PreApply
import com.britetro.narwhal.modules.list.view.detail.event.PreCallEvent
import com.britetro.narwhal.modules.list.view.detail.event.PreShareDetail

class EventView {

    lateinit var activity: AppCompatActivity

    fun init(activity: AppCompatActivity){
        this.activity = activity
    }

    /**
     * Backing out of this screen posts the marker returned by downgradeMarkerToUncleaned to
     * MarkerSubject, so listeners are told. Submitting hands the EventBean straight to the caller.
     */
    fun preCall(data: MarkerBean, onSubmit: (EventBean) -> Unit) {
        PreCallEvent(
            onSubmit = { result -> onSubmit(result) },
            onBack = { MarkerSubject.post(downgradeMarkerToUncleaned(data)) },
        ).show(data, activity)
    }

    fun preShare(data: EventBean) {
        PreShareDetail(
            onShare = {
                ShareEvent.start(activity, data)
            }
        ).show(data, activity)
    }

    /**
     * Apply here does not open the apply screen itself; it only posts the event to EventSubject
     * for its subscribers.
     */
    fun calling(data: EventBean, onDelete: (EventBean) -> Unit, onSubmit: (EventBean) -> Unit) {
        CallingEvent(
            onShare = { preShare(data) },
            onApply = { EventSubject.post(data) },
            onDelete = onDelete,
            onSubmit = onSubmit
        ).show(data, activity)
    }

    /**
     * The caller's onSubmit is not called here. It is passed on to apply, and only the ApplyEvent
     * screen delivers the ApplyBean to it.
     */
    fun preApply(data: EventBean, onSubmit: (ApplyBean) -> Unit) {
        PreApply(
            onSubmit = { apply(data, onSubmit) },
        ).show(data, activity)
    }

    fun apply(data: EventBean, onSubmit: (ApplyBean) -> Unit) {
        ApplyEvent(onSubmit).show(data, activity)
    }

    fun applied(data: EventBean, onDelete: (ApplyBean) -> Unit) {
        ApplyDetail(
            onCancelApply = onDelete,
            onShare = { preShare(data) }
        ).show(data, activity)
    }

    fun edit(data: EventBean, onEdit: (EventBean) -> Unit, onDelete: (EventBean) -> Unit, onSubmit: (EventBean) -> Unit) {
        EditEvent(
            onEdit = onEdit,
            onDelete = onDelete,
            onSubmit = onSubmit
        ).show(data, activity)
    }

    fun done(data: EventBean) {
        EventDone().show(data, activity)
    }

}
