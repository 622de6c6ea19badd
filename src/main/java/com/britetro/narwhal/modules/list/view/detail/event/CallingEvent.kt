/*
 * Builds the detail dialog for one event and wires its buttons to caller-supplied callbacks.
 * `createEditor` stores the bean and returns a `DataEditorFragment` whose setup lambda fills a
 * title bar. It then appends widgets to the `segments` container in a fixed top-to-bottom order:
 * description, progress, participant count, linked mark, coordinates, contact, remarks, an action
 * row and a submit button. Every button dismisses the dialog before calling its callback.
 * `buildEvent` depends on `createEditor` having run first, because it reads the stored bean.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Action
import com.britetro.narwhal.modules.list.view.widgets.ActionItem
import com.britetro.narwhal.modules.list.view.widgets.Desc
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.ItemStatic
import com.britetro.narwhal.modules.list.view.widgets.Progress
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

/**
 * Share, edit and delete callbacks stay on this class; `onSubmit` and `onBack` go to `DataEditor`,
 * which the submit button reaches through its nullable `onSubmit`.
 */
class CallingEvent(
    val onShare: (EventBean) -> Unit,
    val onApply: (EventBean) -> Unit,
    val onDelete: (EventBean) -> Unit,
    onSubmit: (EventBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<EventBean, EventBean>(onSubmit, onBack) {

    /**
     * Assigned only in `createEditor`; calling `buildEvent` before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var data: EventBean

    /**
     * Inside the fragment lambda, `data` resolves to this parameter, not the field, while
     * `buildEvent` reads the field; after the assignment below both point to the same bean.
     */
    override fun createEditor(data: EventBean, activity: AppCompatActivity): DataEditorFragment {
        this.data = data
        return DataEditorFragment {
            it.findViewById<Title>(R.id.activity_title).apply {
                titleLeft.setImageResource(R.drawable.map_activity_close)
                titleLeft.setOnClickListener { dialog.dismiss() }
                // The prefix is added only when the bean's creator check passes for the current
                // `AccountInfo.userId`; otherwise only the base title is shown.
                titleText.setText((if (data.isCreator(AccountInfo.userId)) "我的" else "") + "珊瑚清理活动")
            }
            val segments = it.findViewById<LinearLayout>(R.id.segments)

            Desc(activity).apply {
                name.setText(data.event_name)
                // Shows the first ten characters of the start time, so the value must be at least
                // that long; a null start time passes null to `setText`.
                datetime.setText(data.event_start_time?.substring(0, 10))
                countdown.setText("倒计时" + data.countDown())

                segments.addView(this)
            }

            Progress(activity).apply {
                setState(data.currentStatus())
                segments.addView(this)
            }

            Segment(activity).apply {
                label.text.setText("报名列表")

                ItemStatic(activity).apply {
                    // A null participant list counts as zero; a list of 3 shows the count 3
                    // between the two fixed text parts.
                    text.setText("已报名${data.event_participants?.size ?: 0}人")
                    setOnClickListener {

                    }

                    addItem(this)
                }

                segments.addView(this)
            }

            Segment(activity).apply {
                label.text.setText("关联的珊瑚标记点")

                ItemStatic(activity).apply {
                    text.setText(data.mark_detail?.name)
                    setOnClickListener {

                    }

                    addItem(this)
                }

                segments.addView(this)
            }

            Segment(activity).apply {
                label.text.setText("经纬度")

                // Latitude and longitude each get their own `Item`, latitude first; a missing
                // `mark_detail` or coordinate yields null text.
                Item(activity).apply {
                    edit.setText(data.mark_detail?.latitude?.toString())

                    addItem(this)
                }

                Item(activity).apply {
                    edit.setText(data.mark_detail?.longitude?.toString())

                    addItem(this)
                }

                segments.addView(this)
            }

            Segment(activity).apply {
                label.text.setText("联系方式")

                Item(activity).apply {
                    edit.setText(data.creator_tel)

                    addItem(this)
                }

                segments.addView(this)
            }

            Segment(activity).apply {
                label.text.setText("备注")

                Item(activity).apply {
                    edit.setHint("备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容备注内容")

                    addItem(this)
                }

                segments.addView(this)
            }

            // The `segment@` label lets the `Action` be added to this `Segment`, because an
            // unqualified `addItem` inside `Action.apply` would resolve to `Action.addItem`.
            Segment(activity).apply segment@{
                // Hiding the label and clearing the container background leaves the action row
                // without a section header.
                label.visibility = View.GONE
                container.background = null

                Action(activity).apply {
                    ActionItem(activity).apply {
                        icon.setImageResource(R.drawable.ic_share)

                        setOnClickListener {
                            // The dialog is dismissed before the callback runs, so the handler
                            // always starts with this dialog closed; the edit and delete items
                            // follow the same order.
                            dialog.dismiss()

                            onShare(data)
                        }

                        addItem(this)
                    }

                    ActionItem(activity).apply {
                        icon.setImageResource(R.drawable.ic_edit)

                        setOnClickListener {
                            dialog.dismiss()

                            onApply(data)
                        }

                        addItem(this)
                    }

                    ActionItem(activity).apply {
                        icon.setImageResource(R.drawable.ic_delete)

                        setOnClickListener {
                            dialog.dismiss()

                            onDelete(data)
                        }

                        addItem(this)
                    }

                    this@segment.addItem(this)
                }

                segments.addView(this)
            }

            Submit(activity).apply {
                setOnClickListener {
                    dialog.dismiss()

                    // `buildEvent` runs only at click time, so it returns the bean as it stands
                    // then.
                    onSubmit?.invoke(buildEvent())
                }

                text.setText("招募完成")

                segments.addView(this)
            }
        }
    }


    /**
     * Calls `changeToFull` on the stored bean, which may change it, and returns that same object,
     * so the caller of `onSubmit` receives the instance this editor holds.
     */
    internal fun buildEvent(): EventBean {
        data.changeToFull()
        return data
    }
}
