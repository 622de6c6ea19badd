/*
 * Shows a marker detail dialog with read-only name, coordinate and pollutant-depth fields, a
 * two-position cleaning-state switch, creator-only edit and delete actions, and a submit button.
 * createEditor must run first: it stores the marker and isCreator, and the returned
 * DataEditorFragment's builder assigns the lateinit views that the isEditEnabled setter,
 * changeToEditable and buildMarker read. onEdit, onDelete and onSubmit each receive a fresh
 * MarkerBean from buildMarker, carrying the current field text plus a chosen status. The edit
 * action toggles isEditEnabled, which swaps the action segment for the submit segment and enables
 * the inputs.
 */
package com.britetro.narwhal.modules.list.view.detail.marker

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Action
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.State
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.utils.FormatUtil
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

class EditMarker(
    val onEdit: ((marker: MarkerBean) -> Unit)? = null,
    val onDelete: ((marker: MarkerBean) -> Unit)? = null,
    onSubmit: (data: MarkerBean) -> Unit,
) : DataEditor<MarkerBean, MarkerBean>(onSubmit) {

    /**
     * Computed once in createEditor; it picks the title prefix and decides whether the edit and
     * delete segment is built.
     */
    private var isCreator = false

    /**
     * Set in createEditor and read again when the isEditEnabled setter reloads field text and when
     * buildMarker copies id and creator_id.
     */
    lateinit var data: MarkerBean

    /**
     * Assigned inside the fragment builder, not in createEditor, so touching these before the view
     * is built throws UninitializedPropertyAccessException.
     */
    lateinit var editName: EditText
    lateinit var editLon: EditText
    lateinit var editLat: EditText
    lateinit var editDepth: EditText
    lateinit var itemClear: State

    /**
     * segmentAction is only assigned for creators; the isEditEnabled setter reads it, and that
     * setter is reached only from the creator's edit action.
     */
    lateinit var segmentAction: Segment
    lateinit var segmentSubmit: Submit

    /**
     * Starts false, so a new view opens read-only. Each assignment enables or disables the inputs
     * and reloads name, longitude and latitude from data, so typed but unsent changes to those
     * three are dropped on every toggle, while depth keeps its text.
     */
    private var isEditEnabled = false
        set(value) {
            field = value

            editName.isEnabled = field
            editName.setText(data.name)
            if (field) {
                editName.requestFocus()
                // Puts the cursor after the name; a null name gives offset 0.
                editName.setSelection(data.name?.length ?: 0)
            }
            editLon.isEnabled = field
            editLon.setText(data.longitude.toString())
            editLat.isEnabled = field
            editLat.setText(data.latitude.toString())
            editDepth.isEnabled = field

            // Edit mode hides edit and delete and shows the submit button, and leaving it does the
            // reverse.
            segmentAction.visibility = if (field) View.GONE else View.VISIBLE
            segmentSubmit.visibility = if (field) View.VISIBLE else View.GONE
        }

    override fun createEditor(data: MarkerBean, activity: AppCompatActivity): DataEditorFragment {
        this.data = data
        this.isCreator = data.isCreator(AccountInfo.userId)
        // The lambda runs when the fragment builds its view; container is searched for the
        // activity_title and segments ids.
        return DataEditorFragment { container ->
            container.findViewById<Title>(R.id.activity_title).apply {
                titleLeft.setImageResource(R.drawable.map_activity_close)
                titleLeft.setOnClickListener {
                    dialog.dismiss()
                    onBack?.invoke()
                }
                // Creators get an extra prefix before the fixed title text; others get an empty
                // prefix.
                val title = if (isCreator) "我的" else ""
                titleText.text = "${title}珊瑚标记点"
            }
            container.findViewById<LinearLayout>(R.id.segments).apply {
                var segment = Segment(activity).apply {
                    label.text.text = "标记点名称"
                    val item = Item(activity).apply {
                        edit.hint = "请输入标记点名称"
                        edit.setText(data.name)
                    }
                    addItem(item)
                    this@EditMarker.editName = item.edit
                    // The inputs start disabled; only the isEditEnabled setter turns them on.
                    this@EditMarker.editName.isEnabled = false
                }
                addView(segment)
                segment = Segment(activity).apply {
                    label.text.text = "经纬度"
                    var item = Item(activity).apply {
                        edit.hint = "请输入经度"
                        edit.setText(data.longitude.toString())
                        tip.text = "当前经度"
                        tip.visibility = View.VISIBLE
                    }
                    addItem(item)
                    this@EditMarker.editLon = item.edit
                    this@EditMarker.editLon.isEnabled = false
                    item = Item(activity).apply {
                        edit.hint = "请输入纬度"
                        edit.setText(data.latitude.toString())
                        tip.text = "当前纬度"
                        tip.visibility = View.VISIBLE
                    }
                    addItem(item)
                    this@EditMarker.editLat = item.edit
                    this@EditMarker.editLat.isEnabled = false
                }
                addView(segment)
                segment = Segment(activity).apply {
                    label.text.text = "污染物深度（单位：米）"
                    val item = Item(activity).apply {
                        edit.hint = "请输入污染物深度（选填）"
                        // A null depth passes null to setText, which leaves the field empty so the
                        // hint shows.
                        edit.setText(data.pollutant_depth?.toString())
                    }
                    addItem(item)
                    this@EditMarker.editDepth = item.edit
                    this@EditMarker.editDepth.isEnabled = false
                }
                addView(segment)
                segment = Segment(activity).apply {
                    label.text.text = "清理状态"
                    this.container.setPadding(0, this.container.paddingTop, 0, this.container.paddingBottom)
                    this@EditMarker.itemClear = State(activity).apply {
                        // Recomputed here from AccountInfo.userId rather than read from isCreator;
                        // non-creators see the switch but it is frozen.
                        isFrozen = !data.isCreator(AccountInfo.userId)
                        // On cancel, selectItem is called with the clicked item. On confirm, the
                        // state is shifted back to a raw status and sent through onEdit at once,
                        // without entering edit mode. For example, raw status 0 opens at state 1,
                        // and buildMarker receives 1 - 1 = 0.
                        clickObserver = { item ->
                            UIUtil.confirmDialog(activity, "确定变更标记点清理状态吗？", onNegative = {
                                itemClear.selectItem(item)
                            }, onPositive = {
                                onEdit?.invoke(buildMarker(itemClear.state - 1))
                            })
                        }
                        left_2.text.text = "未清理"
                        right_2.text.text = "已清理"
                        // State positions are the raw status shifted by one
                        state = data.rawStatus() + 1
                    }
                    this.container.background = null
                    addItem(this@EditMarker.itemClear)
                }
                addView(segment)
                if (this@EditMarker.isCreator) {
                    this@EditMarker.segmentAction = Segment(activity).apply {
                        label.visibility = View.GONE
                        this.container.background = null
                        val action = Action(activity).apply {
                            ActionItem(activity).apply {
                                icon.setImageResource(R.drawable.ic_edit)
                                setOnClickListener {
                                    // Every press flips the mode and then calls changeToEditable,
                                    // so the submit button holds the confirm-edit label and
                                    // listener after either direction; it is visible only while
                                    // editing.
                                    this@EditMarker.isEditEnabled = !this@EditMarker.isEditEnabled
                                    changeToEditable(activity)
                                }
                            }.let {
                                addItem(it)
                            }
                            ActionItem(activity).apply {
                                icon.setImageResource(R.drawable.ic_delete)
                                setOnClickListener {
                                    // Closes the editor dialog, then sends the marker with its
                                    // unchanged raw status.
                                    UIUtil.confirmDialog(activity, "确定删除吗？", onPositive = {
                                        dialog.dismiss()
                                        onDelete?.invoke(buildMarker(data.rawStatus()))
                                    })
                                }
                            }.let {
                                addItem(it)
                            }
                        }
                        addItem(action)
                    }
                    addView(this@EditMarker.segmentAction)
                }
                this@EditMarker.segmentSubmit = Submit(activity)
                // isEditEnabled lives on the instance and survives later createEditor calls, so a
                // view rebuilt while in edit mode starts with the confirm-edit submit. Otherwise
                // the button closes the dialog and submits the marker with status
                // MarkerEventStatus.Calling.toInt().
                if (this@EditMarker.isEditEnabled) {
                    changeToEditable(activity)
                } else {
                    this@EditMarker.segmentSubmit.text.text = "一键发起召集"
                    this@EditMarker.segmentSubmit.setOnClickListener {
                        dialog.dismiss()
                        onSubmit?.invoke(buildMarker(MarkerEventStatus.Calling.toInt()))
                    }
                }
                addView(this@EditMarker.segmentSubmit)
            }
        }
    }

    /**
     * Relabels the submit button and replaces its listener. Confirming closes the dialog and sends
     * the fields through onEdit with the status from the cleaning switch, so a status change and
     * field edits go out together.
     */
    private fun changeToEditable(activity: AppCompatActivity) {
        segmentSubmit.text.text = "确定"
        segmentSubmit.setOnClickListener {
            UIUtil.confirmDialog(activity, "确定修改吗？", onPositive = {
                dialog.dismiss()
                onEdit?.invoke(buildMarker(itemClear.state - 1))
            })
        }
    }

    /**
     * Builds the marker from the current field text, not from data, so unsaved edits to name,
     * coordinates and depth are sent.
     */
    fun buildMarker(newStatus: Int) =
            MarkerBean(data.id, editName.text.toString(), FormatUtil.formatLatLon(editLon.text.toString()), FormatUtil.formatLatLon(editLat.text.toString()),
                    newStatus, FormatUtil.formatDepth(editDepth.text.toString()), creator_id = data.creator_id)

}
