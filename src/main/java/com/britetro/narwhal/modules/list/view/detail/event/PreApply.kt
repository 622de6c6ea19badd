/*
 * Shows a read-only preview of one EventBean before the user signs up for it, as a DataEditor that
 * takes and returns the same bean type. createEditor builds a fragment that fills the segments
 * layout in a fixed order: title, a description card, a progress widget, then labelled rows whose
 * Items are all disabled. Only the submit button passes the unchanged bean on, after dismissing
 * the dialog; the title's close icon only dismisses.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Desc
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Progress
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

class PreApply(
    onSubmit: (EventBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<EventBean, EventBean>(onSubmit, onBack) {
    /**
     * The fragment lambda receives the inflated view, and every widget below is looked up in it or
     * added to it, so the views appear in the order they are added.
     */
    override fun createEditor(data: EventBean, activity: AppCompatActivity) =
        DataEditorFragment { view ->
            val title = view.findViewById<Title>(R.id.activity_title)
            title.titleLeft.setImageResource(R.drawable.map_activity_close)
            // Closing here skips onSubmit entirely, so backing out never counts as signing up.
            title.titleLeft.setOnClickListener {
                dialog.dismiss()
            }
            // The "我的" prefix is added only when isCreator matches the current AccountInfo.userId;
            // otherwise the title is just "珊瑚清理活动".
            title.titleText.text = "${if (data.isCreator(AccountInfo.userId))"我的" else ""}珊瑚清理活动"
            val layout = view.findViewById<LinearLayout>(R.id.segments)
            val desc = Desc(activity)
            desc.name.text = data.event_name
            // Only the first ten characters of the start time are shown; a null start time skips
            // the substring and leaves the text null.
            desc.datetime.text = data.event_start_time?.substring(0, 10)
            desc.countdown.text = "倒计时${data.countDown()}"
            layout.addView(desc)
            val progress = Progress(activity)
            progress.setState(data.currentStatus())
            layout.addView(progress)
            val creatorRow = Segment(activity)
            creatorRow.label.text.text = "组织人"
            val creator = Item(activity)
            creator.edit.setText(data.creator_name)
            // Each Item is disabled, so these rows only display values and accept no input.
            creator.edit.isEnabled = false
            creatorRow.addItem(creator)
            layout.addView(creatorRow)
            val signedRow = Segment(activity)
            signedRow.label.text.text = "已报名"
            val signed = Item(activity)
            // Shows the size of the participant list; a null list leaves the field empty-valued
            // rather than showing zero.
            signed.edit.setText(data.event_participants?.size?.toString())
            signed.edit.isEnabled = false
            signedRow.addItem(signed)
            layout.addView(signedRow)
            val locationRow = Segment(activity)
            locationRow.label.text.text = "标记点位"
            val location = Item(activity)
            location.edit.setText(data.mark_detail?.name)
            location.edit.isEnabled = false
            locationRow.addItem(location)
            layout.addView(locationRow)
            val locationGeoRow = Segment(activity)
            locationGeoRow.label.text.text = "经纬度"
            // Latitude and longitude share one row as two Items, added in that order.
            val latitude = Item(activity)
            latitude.edit.setText(data.mark_detail?.latitude?.toString())
            latitude.edit.isEnabled = false
            locationGeoRow.addItem(latitude)
            val longitude = Item(activity)
            longitude.edit.setText(data.mark_detail?.longitude?.toString())
            longitude.edit.isEnabled = false
            locationGeoRow.addItem(longitude)
            layout.addView(locationGeoRow)
            val remarkRow = Segment(activity)
            remarkRow.label.text.text = "备注"
            val remark = Item(activity)
            remark.edit.setText(data.event_remark)
            remark.edit.isEnabled = false
            remarkRow.addItem(remark)
            layout.addView(remarkRow)
            val submit = Submit(activity)
            submit.text.text = "我要报名"
            // The dialog is dismissed before onSubmit runs, and the callback gets the same bean
            // that was passed in.
            submit.setOnClickListener {
                dialog.dismiss()
                onSubmit?.invoke(data)
            }
            layout.addView(submit)
        }
}
