/*
 * Fills an event's detail dialog as a read-only form once the dialog's view is inflated. It sets
 * up the title bar, then appends one Segment per event field to the segments layout. Each input or
 * option group is stored on editEvent and disabled or frozen right after, so EditEvent can reach
 * it later. Creators also get edit and delete actions. The submit button is built last, after
 * every field is stored, and then either goes through changeToEditable or shares the event.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.widgets.Action
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.Datetime
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

internal class EditEventSetupView(
    private val eventBean: EventBean,
    private val activity: AppCompatActivity,
    private val editEvent: EditEvent
) : (View) -> Unit {

    override fun invoke(view: View) {
        view.findViewById<Title>(R.id.activity_title).apply {
            titleLeft.setImageResource(R.drawable.map_activity_close)
            // Closing dismisses the dialog before the optional onBack runs; with no onBack set,
            // only the dismiss happens.
            titleLeft.setOnClickListener {
                editEvent.dialog.dismiss()
                editEvent.onBack?.invoke()
            }
            // The prefix is added only when AccountInfo.userId is the event's creator.
            titleText.text =
                (if (eventBean.isCreator(AccountInfo.userId)) "我的" else "") + "珊瑚清理活动"
        }

        val segments = view.findViewById<LinearLayout>(R.id.segments)
        Segment(activity).apply {
            label.text.text = "活动名称"
            val item = Item(activity).apply { edit.hint = "请输入活动名称" }
            item.edit.setText(eventBean.event_name)
            addItem(item)
            editEvent.editName = item.edit
        }.also { segments.addView(it) }
        // Each input is disabled only after it has been stored on editEvent, so the form opens
        // read-only; the same build, store, disable order repeats for every field below.
        editEvent.editName.isEnabled = false

        Segment(activity).apply {
            label.text.text = "活动时间"
            // setDate keeps the first ten characters of each time; a null start or end leaves
            // Datetime's default date on that side.
            val item = Datetime(activity).apply { setDate(eventBean.event_start_time, eventBean.event_end_time) }
            addItem(item)
            editEvent.dateTime = item
        }.also { segments.addView(it) }
        editEvent.dateTime.isEnabled = false

        Segment(activity).apply {
            label.text.text = "联系方式"
            val item = Item(activity).apply { edit.hint = "请输入您的联系方式" }
            item.edit.setText(eventBean.creator_tel)
            addItem(item)
            editEvent.editMobile = item.edit
        }.also { segments.addView(it) }
        editEvent.editMobile.isEnabled = false

        Segment(activity).apply {
            label.text.text = "活动人数上限（人）"
            val item = Item(activity).apply { edit.hint = "请输入活动人数上限" }
            // A null limit passes null to setText, which a TextView shows as empty text; the
            // budget field below works the same way.
            item.edit.setText(eventBean.event_max_people?.toString())
            addItem(item)
            editEvent.editCount = item.edit
        }.also { segments.addView(it) }
        editEvent.editCount.isEnabled = false

        // 费用承担方式
        editEvent.segmentFee = Segment(activity).apply {
            label.text.text = "费用承担方式（仅包含船只租赁和气瓶使用费用）"
            // Side padding is dropped here and the container's background is cleared below, so the
            // option row spans the segment's full width.
            container.setPadding(0, container.paddingTop, 0, container.paddingBottom)
            val state = State(activity).apply {
                isFrozen = false
                left_2.text.text = "由发起人承担"
                right_2.text.text = "参与人员AA"
                // A null fee type becomes 0, which State maps through getOrNull(-1) to null, so no
                // option is selected; 1 selects left_2 and 2 selects right_2.
                this.state = eventBean.event_fee_type ?: 0
            }
            container.background = null
            addItem(state)
            editEvent.feeState = state
        }.also { segments.addView(it) }
        // Frozen after the initial pick: State ignores taps while isFrozen is true, so tapping
        // leaves the loaded choice as it is.
        editEvent.feeState.isFrozen = true

        Segment(activity).apply {
            label.text.text = "活动总预算"
            val item = Item(activity).apply { edit.hint = "选择AA制需填写" }
            item.edit.setText(eventBean.event_budget?.toString())
            addItem(item)
            editEvent.editFeeTotal = item.edit
        }.also { segments.addView(it) }
        editEvent.editFeeTotal.isEnabled = false

        // 潜水证要求：污染物深度超过18米时不可选OW
        val isCloseFree = (eventBean.mark_detail?.pollutant_depth ?: 0.0) > 18

        // OW is blocked only for a pollutant depth strictly above 18; with no mark_detail or no
        // depth the value counts as 0. For example, 18.0 keeps OW selectable and 18.5 disables it.
        editEvent.segmentCertificate = Segment(activity).apply {
            label.text.text =
                "潜水证要求${if (isCloseFree) "（污染物深度超过18米，不可选OW）" else ""}"
            container.setPadding(0, container.paddingTop, 0, container.paddingBottom)
            val state = State(activity).apply {
                isFrozen = false
                left_2.text.text = "OW"
                if (isCloseFree) left_2.isEnabled = false
                right_2.visibility = View.VISIBLE
                right_2.text.text = "AOW"
                // With extra shown this is a three-way choice, so a stored permit type of 3
                // selects extra.
                extra.visibility = View.VISIBLE
                extra.text.text = "AOW以上"
                extra.text.isSelected = false
                this.state = eventBean.event_diving_permit_type ?: 0
            }
            container.background = null
            addItem(state)
            editEvent.certificateState = state
        }.also { segments.addView(it) }
        editEvent.certificateState.isFrozen = true

        editEvent.segmentEquipment = Segment(activity).apply {
            label.text.text = "装备"
            container.setPadding(0, container.paddingTop, 0, container.paddingBottom)
            val state = State(activity).apply {
                isFrozen = false
                left_2.text.text = "自带装备"
                right_2.text.text = "与发起人协商"
                this.state = eventBean.event_equip_type ?: 0
            }
            container.background = null
            addItem(state)
            editEvent.equipmentState = state
        }.also { segments.addView(it) }
        editEvent.equipmentState.isFrozen = true

        Segment(activity).apply {
            label.text.text = "备注"
            val item = Item(activity).apply { edit.hint = "请输入备注" }
            item.edit.setText(eventBean.event_remark)
            addItem(item)
            editEvent.editComment = item.edit
        }.also { segments.addView(it) }
        editEvent.editComment.isEnabled = false

        // Only a creator gets the action row; for everyone else this method leaves segmentAction
        // unassigned.
        if (editEvent.isCreator) {
            editEvent.segmentAction = Segment(activity).apply {
                label.visibility = View.GONE
                container.background = null
                val actions = Action(activity).apply {
                    addItem(ActionItem(activity).apply {
                        icon.setImageResource(R.drawable.ic_edit)
                        setOnClickListener {
                            // Each tap flips isEditEnabled before changeToEditable runs, so a
                            // second tap turns the flag back off.
                            editEvent.isEditEnabled = !editEvent.isEditEnabled
                            editEvent.changeToEditable(activity)
                        }
                    })
                    addItem(ActionItem(activity).apply {
                        icon.setImageResource(R.drawable.ic_delete)
                        setOnClickListener {
                            // Deletion waits for the confirm dialog; only its positive button runs
                            // EditEventDeleteConfirmed.
                            UIUtil.confirmDialog(activity, "确定删除吗？", onPositive = EditEventDeleteConfirmed(editEvent))
                        }
                    })
                }
                addItem(actions)
            }.also { segments.addView(it) }

        }

        // A new Submit is created on every setup. When edit mode is already on, changeToEditable
        // runs now that every field and this button exist; otherwise the button shares the loaded
        // event.
        editEvent.segmentSubmit = Submit(activity)
        if (editEvent.isEditEnabled) {
            editEvent.changeToEditable(activity)
        } else {
            editEvent.segmentSubmit.text.text = "一键分享"
            editEvent.segmentSubmit.setOnClickListener {
                // Dismisses before calling onSubmit with editEvent.data; with no onSubmit set, the
                // tap only closes the dialog.
                editEvent.dialog.dismiss()
                editEvent.onSubmit?.invoke(editEvent.data)
            }
        }

        segments.addView(editEvent.segmentSubmit)
    }
}
