/*
 * Builds the form for starting a call for a coral cleanup event on a marker, then turns the filled
 * form into an EventBean for the submit callback. createEditor stores the marker and returns a
 * DataEditorFragment. Its setupView callback fills in the title bar, appends one labelled Segment
 * per field to the segments container, and keeps each input widget in a lateinit field. The submit
 * button dismisses the dialog and passes the result of buildEvent to onSubmit, so buildEvent reads
 * only widgets that setupView has already created. The title bar's close button dismisses the
 * dialog and calls onBack instead.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Datetime
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.utils.FormatUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

import java.util.Date

/**
 * onSubmit receives the finished event; onBack defaults to null, and then closing the form only
 * dismisses the dialog.
 */
class PreCallEvent(onSubmit: (EventBean) -> Unit, onBack: (() -> Unit)? = null) :
        DataEditor<MarkerBean, EventBean>(onSubmit, onBack) {

    /**
     * Assigned at the start of createEditor; buildEvent reads the marker's id and creator_id from
     * it, so createEditor must run before any submit.
     */
    lateinit var data: MarkerBean

    // from views
    lateinit var editName: EditText
    /**
     * These lateinit fields are assigned only inside the setupView callback. buildEvent must
     * not run before that callback, or it throws UninitializedPropertyAccessException.
     */
    lateinit var dateTime: Datetime
    lateinit var editMobile: EditText
    lateinit var editCount: EditText
    lateinit var feeState: State
    lateinit var editFeeTotal: EditText
    lateinit var certificateState: State
    lateinit var equipmentState: State
    lateinit var editComment: EditText

    /**
     * Stores the marker and returns a fragment without building any views; widgets and the
     * lateinit fields below come into being only when the fragment invokes setupView with its
     * inflated layout.
     */
    override fun createEditor(data: MarkerBean, activity: AppCompatActivity): DataEditorFragment {
        this.data = data
        return DataEditorFragment(setupView = { layout ->
            // title bar
            val title = layout.findViewById<Title>(R.id.activity_title)
            title.titleLeft.setImageResource(R.drawable.map_activity_close)
            title.titleLeft.setOnClickListener {
                dialog.dismiss()
                // The safe call means a missing onBack leaves dismissal as the only effect.
                onBack?.invoke()
            }
            title.titleText.text = (if (data.isCreator(AccountInfo.userId)) "我的" else "") +
                    "珊瑚清理活动"

            // content
            val segments = layout.findViewById<LinearLayout>(R.id.segments)
            run {
                // Every run block follows one pattern: build a labelled Segment, add one input
                // widget, append it to segments, and keep the widget. The order of the addView
                // calls is the top-to-bottom order on screen.
                val label = "活动名称"
                val segment = Segment(activity)
                segment.label.text.text = label
                val item = Item(activity)
                item.edit.hint = "请输入活动名称"
                segment.addItem(item)
                segments.addView(segment)
                editName = item.edit
            }
            run {
                val label = "活动时间"
                val segment = Segment(activity)
                segment.label.text.text = label
                val date = Datetime(activity)
                segment.addItem(date)
                segments.addView(segment)
                dateTime = date
            }
            run {
                val label = "联系方式"
                val segment = Segment(activity)
                segment.label.text.text = label
                val item = Item(activity)
                item.edit.hint = "请输入您的联系方式"
                segment.addItem(item)
                segments.addView(segment)
                editMobile = item.edit
            }
            run {
                val label = "活动人数上限（人）"
                val segment = Segment(activity)
                segment.label.text.text = label
                val item = Item(activity)
                item.edit.hint = "请输入活动人数上限"
                segment.addItem(item)
                segments.addView(segment)
                editCount = item.edit
            }
            run {
                val label = "费用承担方式（仅包含船只租赁和气瓶使用费用）"
                val segment = Segment(activity)
                segment.label.text.text = label
                // Side padding is cleared while top and bottom padding are kept, and the
                // background is removed below, so the option row fills the segment width.
                segment.container.setPadding(0, segment.container.paddingTop, 0, segment.container.paddingBottom)
                val state = State(activity)
                state.isFrozen = false
                state.left_2.text.text = "由发起人承担"
                // The first option starts selected and the second unselected; buildEvent later
                // reads feeState.state as the fee type.
                state.left_2.text.isSelected = true
                state.right_2.text.text = "参与人员AA"
                state.right_2.text.isSelected = false
                segment.container.background = null
                segment.addItem(state)
                segments.addView(segment)
                feeState = state
            }
            run {
                val label = "活动总预算"
                val segment = Segment(activity)
                segment.label.text.text = label
                val item = Item(activity)
                item.edit.hint = "选择AA制需填写"
                segment.addItem(item)
                segments.addView(segment)
                editFeeTotal = item.edit
            }
            run {
                // A marker with no recorded depth counts as 0.0 and so allows OW. The limit is
                // inclusive: a depth of 18.0 gives owOnly true, while 25.0 gives false, adds the
                // warning suffix, disables OW and preselects AOW.
                val depth = data.pollutant_depth ?: 0.0
                val owOnly = depth <= 18 // 18m
                val label = "潜水证要求" + if (owOnly) "" else "（污染物深度超过18米，不可选OW）"
                val segment = Segment(activity)
                segment.label.text.text = label
                segment.container.setPadding(0, segment.container.paddingTop, 0, segment.container.paddingBottom)
                val state = State(activity)
                state.isFrozen = false
                state.left_2.text.text = "OW"
                if (owOnly) {
                    state.left_2.text.isSelected = true
                } else {
                    // OW stays visible but cannot be chosen when the pollutant is deeper than 18
                    // metres.
                    state.left_2.isEnabled = false
                }
                state.right_2.visibility = View.VISIBLE
                state.right_2.text.text = "AOW"
                if (!owOnly) {
                    state.right_2.text.isSelected = true
                }
                // Only this segment shows the third option; it starts unselected in both depth
                // cases.
                state.extra.visibility = View.VISIBLE
                state.extra.text.text = "AOW以上"
                state.extra.text.isSelected = false
                segment.container.background = null
                segment.addItem(state)
                segments.addView(segment)
                certificateState = state
            }
            run {
                val label = "装备"
                val segment = Segment(activity)
                segment.label.text.text = label
                segment.container.setPadding(0, segment.container.paddingTop, 0, segment.container.paddingBottom)
                val state = State(activity)
                state.isFrozen = false
                state.left_2.text.text = "自带装备"
                state.left_2.text.isSelected = true
                state.right_2.text.text = "与发起人协商"
                state.right_2.text.isSelected = false
                segment.container.background = null
                segment.addItem(state)
                segments.addView(segment)
                equipmentState = state
            }
            run {
                val label = "备注"
                val segment = Segment(activity)
                segment.label.text.text = label
                val item = Item(activity)
                item.edit.hint = "请输入备注"
                segment.addItem(item)
                segments.addView(segment)
                editComment = item.edit
            }

            // control
            val apply = Submit(activity)
            apply.text.text = "发起活动召集"
            apply.setOnClickListener {
                // The dialog is dismissed before the event is built, so the callback gets the
                // values as they were when the button was pressed.
                dialog.dismiss()
                onSubmit?.invoke(buildEvent())
            }
            segments.addView(apply)
        })
    }

    /**
     * Reads every form widget and the stored marker into one EventBean whose status is set to
     * Calling.
     */
    private fun buildEvent(): EventBean {
        var name = editName.text.toString()
        // Only a completely empty name is replaced, with the formatted current date followed by a
        // fixed suffix. A name made only of spaces is not empty and is kept as typed.
        if (name.isEmpty()) {
            name = "${FormatUtil.formatDate(Date())}_垃圾清理活动"
        }
        // Start and end times take the text of the Datetime's from and to views and add a fixed
        // midnight time, so a date text D becomes "DT00:00:00". People count and budget go through
        // FormatUtil.formatInt. creator_id is copied from the marker, not from the current user.
        return EventBean(
                event_name = name,
                marker_id = data.id,
                event_start_time = "${dateTime.from.text}T00:00:00",
                event_end_time = "${dateTime.to.text}T00:00:00",
                creator_tel = editMobile.text.toString(),
                event_max_people = FormatUtil.formatInt(editCount.text.toString()),
                event_fee_type = feeState.state,
                event_budget = FormatUtil.formatInt(editFeeTotal.text.toString()),
                event_diving_permit_type = certificateState.state,
                event_equip_type = equipmentState.state,
                event_remark = editComment.text.toString(),
                event_status = MarkerEventStatus.Calling.toInt(),
                creator_id = data.creator_id,
        )
    }
}
