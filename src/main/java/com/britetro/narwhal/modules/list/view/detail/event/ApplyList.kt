/*
 * Shows the sign-up list dialog. Its setupView lambda sets a title whose back icon dismisses the
 * dialog before calling onBack, then appends one label-free segment per entry. Each segment holds
 * an ApplyItem showing an avatar, a name and a mobile number.
 */
package com.britetro.narwhal.modules.list.view.detail.event

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.ApplyItem
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Title

/**
 * 报名列表
 */
class ApplyList(
    onSubmit: (EventBean) -> Unit,
    onBack: (() -> Unit)? = null
) : DataEditor<MarkerBean, EventBean>(onSubmit, onBack) {

    /**
     * Nothing is stored on the instance here, unlike the other editors, so there is no later call
     * that depends on createEditor having run first.
     */
    override fun createEditor(data: MarkerBean, activity: AppCompatActivity) = DataEditorFragment(
        setupView = {
            val (title, segments) = it.findViewById<Title>(R.id.activity_title) to
                    it.findViewById<LinearLayout>(R.id.segments)
            title.titleLeft.setImageResource(R.drawable.map_activity_back)
            title.titleLeft.setOnClickListener {
                dialog.dismiss()
                onBack?.invoke()
            }
            title.titleText.text = "报名列表"
            // Fills the list with sample entries
            repeat(11) {
                // Each of the 11 passes adds a separate segment, so the list ends up with 11 rows.
                segments.addView(
                    Segment(activity).also {
                        // With the label hidden, each row shows only its ApplyItem.
                        it.label.visibility = View.GONE
                        it.addItem(ApplyItem(activity).also {
                            it.avatar.setImageResource(R.drawable.ic_avatar)
                            it.name.text = "尼古拉斯"
                            it.mobile.text = "13800138000"
                        })
                    }
                )
            }
        }
    )
}
