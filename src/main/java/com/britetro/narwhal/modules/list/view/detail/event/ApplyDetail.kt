/*
 * Builds the detail dialog for an event the user has already signed up for. createEditor stores
 * the event, and its setupView lambda fills the segments container with rows for the description,
 * progress, organizer, marked spot, coordinates and remark, followed by a cancel action and a
 * share button. Both buttons dismiss the dialog before handing control back. The cancel action
 * passes an ApplyBean built from the stored event to onCancelApply, and the share button passes
 * the event itself to the base class's onSubmit callback. createEditor must run before
 * buildRequest, because the stored event is only set there.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.ApplyBean
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Action
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.Desc
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Progress
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

/**
 * 我的活动
 */
class ApplyDetail(
    val onCancelApply: (ApplyBean) -> Unit,
    onShare: (EventBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<EventBean, EventBean>(onShare, onBack) {

    /**
     * Set by createEditor and read later by buildRequest from inside a click listener; because it
     * is lateinit, reading it before createEditor has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: EventBean

    /**
     * Saves the event first so the listeners below can build the cancel request. The title prefix
     * appears only when AccountInfo.userId is the event's creator, and the close icon only
     * dismisses the dialog without calling onBack.
     */
    override fun createEditor(data: EventBean, activity: AppCompatActivity): DataEditorFragment {
        this.data = data
        return DataEditorFragment(
            setupView = {
                val (title, segments) = it.findViewById<Title>(R.id.activity_title) to
                        it.findViewById<LinearLayout>(R.id.segments)
                title.titleLeft.setImageResource(R.drawable.map_activity_close)
                title.titleLeft.setOnClickListener { dialog.dismiss() }
                title.titleText.text =
                    "${if (data.isCreator(AccountInfo.userId)) "我的" else ""}珊瑚清理活动"
                segments.addView(
                    Desc(activity).also {
                        it.name.text = data.event_name
                        // Keeps the first 10 characters of the start time, so a 19-character
                        // timestamp is cut to its leading 10. A null start time leaves null text,
                        // and a string shorter than 10 characters makes substring throw.
                        it.datetime.text = data.event_start_time?.substring(0, 10)
                        it.countdown.text = "倒计时" + data.countDown()
                    })
                segments.addView(
                    Progress(activity).also {
                        it.setState(data.currentStatus())
                    }
                )
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "组织人"
                        it.addItem(Item(activity).also {
                            it.edit.setText(data.creator_name)
                            // The organizer row is the only one here whose field is disabled.
                            it.edit.isEnabled = false
                        })
                    })
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "标记点位"
                        it.addItem(
                            Item(activity).also {
                                it.edit.setText(data.mark_detail?.name)
                            }
                        )
                    }
                )
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "经纬度"
                        it.addItem(
                            Item(activity).also {
                                // Latitude and longitude each get their own item in one segment; a
                                // missing mark_detail or coordinate gives null instead of a number
                                // string.
                                it.edit.setText(data.mark_detail?.latitude?.toString())
                            }
                        )
                        it.addItem(
                            Item(activity).also {
                                it.edit.setText(data.mark_detail?.longitude?.toString())
                            }
                        )
                    }
                )
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "备注"
                        it.addItem(
                            Item(activity).also {
                                it.edit.setText(data.event_remark)
                            }
                        )
                    }
                )
                segments.addView(
                    Segment(activity).also {
                        // Hiding the label and clearing the container background leaves this
                        // segment holding just the action row.
                        it.label.visibility = View.GONE
                        it.container.background = null
                        it.addItem(
                            Action(activity).also {
                                it.addItem(
                                    ActionItem(activity).also {
                                        it.icon.setImageResource(R.drawable.ic_delete)
                                        it.setOnClickListener {
                                            // The dialog is dismissed before onCancelApply runs,
                                            // so the callback acts with the detail view already
                                            // closed.
                                            dialog.dismiss()
                                            onCancelApply(buildRequest())
                                        }
                                    }
                                )
                            }
                        )
                    }
                )
                segments.addView(
                    Submit(activity).also {
                        it.text.text = "已报名该活动，一键去分享"
                        it.setOnClickListener {
                            dialog.dismiss()
                            // Unlike the cancel action, this hands the event itself, not an
                            // ApplyBean, to the base class's onSubmit; nothing happens when that
                            // callback is null.
                            onSubmit?.let { submit -> submit(data) }
                        }
                    }
                )
            }
        )
    }

    /**
     * Only event_id is filled in, and a null event id becomes an empty string rather than null.
     */
    internal fun buildRequest() = ApplyBean(event_id = data.id ?: "")
}
