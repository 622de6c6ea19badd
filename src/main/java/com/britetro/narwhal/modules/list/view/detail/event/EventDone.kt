/*
 * Builds a detail sheet for an existing EventBean. createEditor returns a DataEditorFragment whose
 * callback receives the inflated view, fills in the title bar, then appends widgets to the
 * segments container. Those widgets are a description, a progress bar and four labelled segments.
 * Their on-screen order is the order of the addView calls.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import androidx.appcompat.app.AppCompatActivity
import android.widget.LinearLayout
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Desc
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Progress
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

class EventDone(onBack: (() -> Unit)? = null) : DataEditor<EventBean, EventBean>(null, onBack) {

    override fun createEditor(data: EventBean, activity: AppCompatActivity): DataEditorFragment {
        return DataEditorFragment { view ->
            view.findViewById<Title>(R.id.activity_title).apply {
                titleLeft.setImageResource(R.drawable.map_activity_close)
                // Closing dismisses the dialog held by DataEditor rather than calling onBack
                // directly.
                titleLeft.setOnClickListener { dialog.dismiss() }
                // The prefix is added only when isCreator matches the logged-in
                // AccountInfo.userId; otherwise an empty string is prepended.
                titleText.text =
                    (if (data.isCreator(AccountInfo.userId)) "我的" else "") + "珊瑚清理活动"
            }
            val segments = view.findViewById<LinearLayout>(R.id.segments)

            segments.addView(Desc(activity).apply {
                name.text = data.event_name
                // Keeps the first ten characters, e.g. "2020-05-01 09:00" becomes "2020-05-01"; a
                // null start time stays null through the safe call.
                datetime.text = data.event_start_time?.substring(0, 10)
                countdown.text = "倒计时" + data.countDown()
            })

            segments.addView(Progress(activity).apply { setState(data.currentStatus()) })

            segments.addView(Segment(activity).apply {
                label.text.text = "报名列表"
                // A null participant list counts as 0, so three participants show "已报名3人".
                val item = Item(activity).apply { edit.setText("已报名${data.event_participants?.size ?: 0}人") }
                // Only this item is disabled; the item in each later segment stays editable.
                item.edit.isEnabled = false
                addItem(item)
            })

            segments.addView(Segment(activity).apply {
                label.text.text = "经纬度"
                // If mark_detail or a coordinate is null, setText receives null.
                addItem(Item(activity).apply { edit.setText(data.mark_detail?.latitude?.toString()) })
                addItem(Item(activity).apply { edit.setText(data.mark_detail?.longitude?.toString()) })
            })

            segments.addView(Segment(activity).apply {
                label.text.text = "联系方式"
                addItem(Item(activity).apply { edit.setText(data.creator_tel) })
            })

            segments.addView(Segment(activity).apply {
                label.text.text = "备注"
                addItem(Item(activity).apply { edit.setText(data.event_remark) })
            })
        }
    }
}
