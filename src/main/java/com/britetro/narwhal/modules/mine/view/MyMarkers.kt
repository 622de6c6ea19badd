/*
 * Shows the user's markers as a vertical list in a dialog with a fixed title, built the same way
 * as MyEvents.
 */
package com.britetro.narwhal.modules.mine.view

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.modules.mine.view.adapter.MarkerAdapter

/**
 * 我创建的标记点列表；点一行打开它的详情
 */
class MyMarkers : DataEditor<List<MarkerBean>, MarkerBean>() {

    /**
     * The close button only dismisses the dialog. The RecyclerView is appended to the segments
     * layout, and MarkerAdapter is handed the dialog along with the list.
     */
    override fun createEditor(data: List<MarkerBean>, activity: AppCompatActivity) = DataEditorFragment { view ->
        view.findViewById<Title>(R.id.activity_title).apply {
            titleLeft.setImageResource(R.drawable.map_activity_close)
            titleLeft.setOnClickListener { dialog.dismiss() }
            titleText.text = "我的标记点"
        }
        view.findViewById<LinearLayout>(R.id.segments).addView(RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MarkerAdapter(dialog, data)
        })
    }
}
