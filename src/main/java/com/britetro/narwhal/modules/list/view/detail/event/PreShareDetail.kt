/*
 * Builds the read-only detail view for an event inside the lambda passed to DataEditorFragment,
 * which receives the fragment's root view. The title bar and the segments container are looked up
 * from that view. The sections are then appended in display order: name, coordinates, progress,
 * time, contact, remark and the share button. Each text Item and the Datetime widget is disabled,
 * so the fields only show data.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Datetime
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Progress
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

/**
 * 显示某个活动的详情（只读），并提供一键分享
 * */
class PreShareDetail(onShare: (EventBean) -> Unit, onBack: (() -> Unit)? = null) :
    DataEditor<EventBean, EventBean>(onShare, onBack) {
    /**
     * Called with the event to show; the activity is passed as the constructor argument to every
     * widget created here.
     */
    override fun createEditor(data: EventBean, activity: AppCompatActivity): DataEditorFragment {
        return DataEditorFragment {
            it.findViewById<Title>(R.id.activity_title).apply {
                titleLeft.setImageResource(R.drawable.map_activity_close)
                // The close icon only dismisses the dialog; no callback is invoked from this
                // listener.
                titleLeft.setOnClickListener { dialog.dismiss() }
                // The "我的" prefix is added only when the logged-in user's id passes isCreator;
                // otherwise the title is the bare event label.
                val realTitle = if (data.isCreator(AccountInfo.userId)) "我的" else ""
                titleText.text = "${realTitle}珊瑚清理活动"
            }
            val segments = it.findViewById<LinearLayout>(R.id.segments)

            segments.addView(Segment(activity).apply {
                label.text.text = "活动名称"
                addItem(Item(activity).apply {
                    edit.setText(data.event_name)
                    edit.hint = "请输入活动名称"
                    edit.isEnabled = false
                })
            })
            segments.addView(Segment(activity).apply {
                label.text.text = "经纬度"
                addItem(Item(activity).apply {
                    // If mark_detail is null, the safe call yields null and toString() turns it
                    // into the text "null", so the field shows that text rather than its hint.
                    edit.setText(data.mark_detail?.longitude.toString())
                    edit.hint = "请输入经度"
                    edit.isEnabled = false
                    tip.text = "当前经度"
                    // Each coordinate row makes its tip visible so the two disabled fields can be
                    // told apart.
                    tip.visibility = View.VISIBLE
                })
                addItem(Item(activity).apply {
                    edit.setText(data.mark_detail?.latitude.toString())
                    edit.hint = "请输入纬度"
                    edit.isEnabled = false
                    tip.text = "当前纬度"
                    tip.visibility = View.VISIBLE
                })
            })
            segments.addView(Progress(activity).apply {
                // The step shown by the progress widget comes from the event's currentStatus() at
                // the time the view is built.
                setState(data.currentStatus())
            })
            segments.addView(Segment(activity).apply {
                label.text.text = "活动时间"
                addItem(
                    Datetime(activity).apply {
                        isEnabled = false
                        // Start and end times are passed together as a single range to the
                        // disabled picker.
                        setDate(data.event_start_time, data.event_end_time)
                    }
                )
            })
            segments.addView(Segment(activity).apply {
                label.text.text = "联系方式"
                addItem(Item(activity).apply {
                    edit.setText(data.creator_tel)
                    edit.hint = "请输入联系方式"
                    edit.isEnabled = false
                })
            })
            segments.addView(Segment(activity).apply {
                label.text.text = "备注"
                addItem(
                    Item(activity).apply {
                        edit.setText(data.event_remark)
                        edit.hint = "备注内容"
                        edit.isEnabled = false
                    }
                )
            })
            segments.addView(Submit(activity).apply {
                setOnClickListener {
                    // The dialog is dismissed before onSubmit runs, and the safe call skips
                    // sharing entirely when no callback is set.
                    dialog.dismiss()
                    onSubmit?.invoke(buildEvent())
                }
                text.text = "一键分享"
            })
        }
    }

    private fun buildEvent(): EventBean {
        return EventBean()
    }
}
