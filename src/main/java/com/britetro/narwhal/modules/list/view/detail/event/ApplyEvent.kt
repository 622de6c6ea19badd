/*
 * Shows the sign-up dialog for an event: createEditor stores the event and fills the segments
 * container with a name field, a contact field and a submit button. Pressing submit dismisses the
 * dialog and passes an ApplyBean built from the stored event to the base class's onSubmit
 * callback, so createEditor must run before buildRequest.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.ApplyBean
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.view.fragment.user.AccountInfo

class ApplyEvent(
    onSubmit: (ApplyBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<EventBean, ApplyBean>(onSubmit, onBack) {

    /**
     * Because it is lateinit and read by buildRequest when submit is clicked, accessing it before
     * createEditor has assigned it throws.
     */
    private lateinit var data: EventBean

    override fun createEditor(data: EventBean, activity: AppCompatActivity): DataEditorFragment {
        this.data = data
        return DataEditorFragment(
            setupView = {
                val (title, segments) = it.findViewById<Title>(R.id.activity_title) to
                        it.findViewById<LinearLayout>(R.id.segments)
                title.titleLeft.setImageResource(R.drawable.map_activity_back)
                title.titleLeft.setOnClickListener {
                    // The back icon closes this dialog first and then calls onBack, if one was
                    // given.
                    dialog.dismiss()
                    onBack?.invoke()
                }
                title.titleText.text =
                    "${if (data.isCreator(AccountInfo.userId)) "我的" else ""}珊瑚清理活动"
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "姓名"
                        it.addItem(Item(activity).also {
                            it.edit.hint = "请输入姓名"
                        })
                    }
                )
                segments.addView(
                    Segment(activity).also {
                        it.label.text.text = "联系方式"
                        it.addItem(Item(activity).also {
                            it.edit.hint = "请输入联系方式"
                        })
                    }
                )
                segments.addView(
                    Submit(activity).also {
                        it.text.text = "我要报名"
                        it.setOnClickListener {
                            dialog.dismiss()
                            // The request built here holds only the event id; the text typed into
                            // the name and contact fields is not put into it.
                            onSubmit?.let { submit -> submit(buildRequest()) }
                        }
                    }
                )
            }
        )
    }

    /**
     * A null event id falls back to an empty string.
     */
    internal fun buildRequest() = ApplyBean(event_id = data.id ?: "")
}
