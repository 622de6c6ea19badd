/*
 * Drives an editor for one EventBean: it builds the editor fragment, records whether the signed-in
 * user created the event, and switches the form between read-only and editable. createEditor must
 * run before the other members, because they read data. The lateinit widgets must also be assigned
 * before changeToEditable, buildEvent or isEditEnabled runs, or Kotlin throws
 * UninitializedPropertyAccessException. Edits go out through onEdit. They are built from the
 * current widget values, so the original data object is never changed.
 */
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

    /**
     * Set only in createEditor. The setter of isEditEnabled and buildEvent both read it, so
     * neither may run before createEditor.
     */
    lateinit var data: EventBean

    lateinit var editMobile: EditText
    lateinit var editCount: EditText
    lateinit var editFeeTotal: EditText
    lateinit var editName: EditText
    lateinit var editComment: EditText

    lateinit var dateTime: Datetime
    lateinit var feeState: State
    lateinit var certificateState: State
    lateinit var equipmentState: State
    lateinit var segmentAction: Segment
    lateinit var segmentCertificate: Segment
    lateinit var segmentFee: Segment
    lateinit var segmentSubmit: Submit
    lateinit var segmentEquipment: Segment
    /**
     * Worked out once, from AccountInfo.userId at the time createEditor runs. A later change of
     * user does not update it.
     */
    internal var isCreator = false

    override fun createEditor(
        data: EventBean,
        activity: AppCompatActivity
    ): DataEditorFragment {
        this.data = data
        isCreator = data.isCreator(AccountInfo.userId)
        return DataEditorFragment(setupView = EditEventSetupView(data, activity, this))
    }

    /**
     * Replaces any earlier click handler on the submit widget. After the user confirms, it
     * dismisses the dialog and passes a newly built event to onEdit, not to onSubmit.
     */
    internal fun changeToEditable(activity: AppCompatActivity) {
        segmentSubmit.text.text = "确定"
        segmentSubmit.setOnClickListener {
            UIUtil.confirmDialog(activity, "确定修改吗？") {
                dialog.dismiss()
                onEdit(buildEvent())
            }
        }
    }

    /**
     * id, creator, marker and status are copied from data. Every other field is read from the
     * widgets. Counts and budget go through FormatUtil.formatInt.
     */
    internal fun buildEvent(): EventBean {
        // Only the date is picked, so both ends are sent as midnight timestamps.
        return EventBean(
            id = data.id,
            creator_id = data.creator_id,
            event_name = editName.text.toString(),
            marker_id = data.marker_id,
            event_start_time = dateTime.from.text.toString() + "T00:00:00",
            event_end_time = dateTime.to.text.toString() + "T00:00:00",
            creator_tel = editMobile.text.toString(),
            event_max_people = FormatUtil.formatInt(editCount.text.toString()),
            event_fee_type = feeState.state,
            event_budget = FormatUtil.formatInt(editFeeTotal.text.toString()),
            event_diving_permit_type = certificateState.state,
            event_equip_type = equipmentState.state,
            event_remark = editComment.text.toString(),
            event_status = data.currentStatus().toInt()
        )
    }

    /**
     * Each change resets the name field to the stored data.event_name, so text typed there and not
     * yet saved is lost. When enabled, the cursor goes to the end of the name, or to 0 when the
     * name is null.
     */
    internal var isEditEnabled: Boolean = false
        set(enabled) {
            field = enabled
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

            // Frozen is the inverse of editable, so the state pickers only respond while editing.
            feeState.isFrozen = !isEditEnabled
            certificateState.isFrozen = !isEditEnabled
            equipmentState.isFrozen = !isEditEnabled

            // The action segment and the submit widget swap visibility, so only one of them is
            // shown at a time.
            segmentAction.visibility = if (isEditEnabled) View.GONE else View.VISIBLE
            segmentSubmit.visibility = if (isEditEnabled) View.VISIBLE else View.GONE
        }
}
