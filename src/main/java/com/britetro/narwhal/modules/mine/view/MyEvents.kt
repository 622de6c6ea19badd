/*
 * Shows a list of events inside the dialog that the dialog property refers to.
 */
package com.britetro.narwhal.modules.mine.view

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.modules.mine.view.adapter.EventAdapter

/**
 * 活动列表（我发起的、我参与的），标题由调用方给出；点一行打开它的详情
 */
class MyEvents(private val title: String) : DataEditor<List<EventBean>, EventBean>() {

    /**
     * The lambda receives the inflated view. The close button dismisses the dialog, and the title
     * is the one passed to the constructor. A vertical RecyclerView is appended to the segments
     * layout, and EventAdapter is handed both the dialog and the list.
     */
    override fun createEditor(data: List<EventBean>, activity: AppCompatActivity) = DataEditorFragment { view ->
        view.findViewById<Title>(R.id.activity_title).apply {
            titleLeft.setImageResource(R.drawable.map_activity_close)
            titleLeft.setOnClickListener { dialog.dismiss() }
            titleText.text = title
        }
        view.findViewById<LinearLayout>(R.id.segments).addView(RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = EventAdapter(dialog, data)
        })
    }
}
