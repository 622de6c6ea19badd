package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Datetime
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.utils.FormatUtil
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

class EditEvent(
    val onEdit: (EventBean) -> Unit,
    val onDelete: (EventBean) -> Unit,
    onSubmit: (EventBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<EventBean, EventBean>(onSubmit, onBack) {

    lateinit var data: EventBean

    lateinit var editMobile: EditText
    lateinit var editCount: EditText
    lateinit var editFeeTotal: EditText
    lateinit var editName: EditText
    lateinit var editComment: EditText

    internal var isEditEnabled: Boolean = false

    lateinit var dateTime: Datetime
    lateinit var feeState: State
    lateinit var certificateState: State
    lateinit var equipmentState: State
    lateinit var segmentAction: Segment
    lateinit var segmentCertificate: Segment
    lateinit var segmentFee: Segment
    lateinit var segmentSubmit: Submit
    lateinit var segmentEquipment: Segment
    internal var isCreator = false

    override fun createEditor(
        data: EventBean,
        activity: AppCompatActivity
    ): DataEditorFragment {
        this.data = data
        isCreator = data.isCreator(AccountInfo.userId)
        val editor = EditEventCreateEditorClosure(data, activity, this)
        return DataEditorFragment { editor(it) }
    }

    internal fun changeToEditable(activity: AppCompatActivity) {
        segmentSubmit.text.text = "确定"
        segmentSubmit.setOnClickListener {
            UIUtil.confirmDialog(activity, "确定修改吗？") {
                dialog.dismiss()
                onEdit?.invoke(buildEvent())
            }
        }
    }

    internal fun buildEvent(): EventBean {
        // Only the date is picked, so both ends are sent as midnight timestamps.
        return EventBean(
            id = data.id,
            creator_id = data.creator_id,
            event_name = editName.text.toString(),
            marker_id = data.marker_id,
            time_from = dateTime.from.text.toString() + "T00:00:00",
            time_to = dateTime.to.text.toString() + "T00:00:00",
            phone = editMobile.text.toString(),
            service_capacity = FormatUtil.formatInt(editCount.text.toString()),
            fee_state = feeState.state,
            fee_total = FormatUtil.formatInt(editFeeTotal.text.toString()),
            certification_state = certificateState.state,
            equipment_state = equipmentState.state,
            detail_description = editComment.text.toString(),
            status = MarkerEventStatus.Calling.toInt()
        )
    }

    internal fun setEditEnabled(enabled: Boolean) {
        isEditEnabled = enabled
        editName.isEnabled = isEditEnabled
        editName.setText(data.event_name)
        if (isEditEnabled) {
            editName.requestFocus()
            editName.setSelection(data.event_name?.length ?: 0)
        }
        dateTime.setEnabled(isEditEnabled)
        editMobile.isEnabled = isEditEnabled
        editCount.isEnabled = isEditEnabled
        editFeeTotal.isEnabled = isEditEnabled
        editComment.isEnabled = isEditEnabled

        feeState.setFrozen(!isEditEnabled)
        certificateState.setFrozen(!isEditEnabled)
        equipmentState.setFrozen(!isEditEnabled)

        segmentAction.visibility = if (isEditEnabled) View.GONE else View.VISIBLE
        segmentSubmit.visibility = if (isEditEnabled) View.VISIBLE else View.GONE
    }
}
