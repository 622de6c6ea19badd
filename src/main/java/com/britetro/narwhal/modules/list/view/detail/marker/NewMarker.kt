/*
 * Builds a dialog form for creating a shared marker and turns what the user types into a new
 * MarkerBean. createEditor returns a DataEditorFragment whose setup lambda fills in the title and
 * adds name, coordinate and depth segments, keeping each input field in a property. The submit
 * button then dismisses the dialog and passes buildMarker's result to onSubmit. The incoming bean
 * only supplies the prefilled coordinates and decides the title prefix, and the submitted bean is
 * always built fresh from the fields.
 */
package com.britetro.narwhal.modules.list.view.detail.marker

import android.widget.EditText
import android.widget.LinearLayout
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.list.view.detail.base.DataEditor
import com.britetro.narwhal.modules.list.view.detail.base.DataEditorFragment
import com.britetro.narwhal.modules.list.view.widgets.Item
import com.britetro.narwhal.modules.list.view.widgets.Segment
import com.britetro.narwhal.modules.list.view.widgets.Submit
import com.britetro.narwhal.modules.list.view.widgets.Title
import com.britetro.narwhal.utils.FormatUtil
import com.britetro.narwhal.view.fragment.user.AccountInfo

import java.util.Date

class NewMarker(
    onSubmit: (MarkerBean) -> Unit
): DataEditor<MarkerBean, MarkerBean>(onSubmit) {
    /**
     * These fields are set only inside the fragment's setup lambda and are read by buildMarker, so
     * building a marker before that lambda has run throws an uninitialized-property error.
     */
    lateinit var editName: EditText
    lateinit var editLon: EditText
    lateinit var editLat: EditText
    lateinit var editDepth: EditText

    override fun createEditor(data: MarkerBean, activity: AppCompatActivity): DataEditorFragment {
        return DataEditorFragment {
            val titleView = it.findViewById<Title>(R.id.activity_title)
            titleView.titleLeft.setImageResource(R.drawable.map_activity_close)
            // Closing dismisses the dialog first, then calls onBack if one is set, and submits
            // nothing.
            titleView.titleLeft.setOnClickListener {
                this.dialog.dismiss()
                this.onBack?.invoke()
            }
            // The prefix is added only when the current user id matches the bean's creator;
            // otherwise the title has no prefix.
            val myOrHis = if (data.isCreator(AccountInfo.userId)) "我的" else ""
            titleView.titleText.text = "${myOrHis}珊瑚标记点"
            val segments = it.findViewById<LinearLayout>(R.id.segments)

            val nameSegment = Segment(activity)
            nameSegment.label.text.text ="标记点名称"
            val nameItem = Item(activity)
            nameItem.edit.hint = "请输入标记点名称"
            nameItem.edit.requestFocus()
            nameSegment.addItem(nameItem)
            segments.addView(nameSegment)
            editName = nameItem.edit

            val coordinateSegment = Segment(activity)
            coordinateSegment.label.text.text ="经纬度"
            val lonItem = Item(activity)
            lonItem.edit.hint = "请输入经度"
            // Coordinates are prefilled from the incoming bean through toString, so the user can
            // keep them or overwrite them.
            lonItem.edit.setText(data.longitude.toString())
            lonItem.tip.text = "当前经度"
            lonItem.tip.visibility = View.VISIBLE
            coordinateSegment.addItem(lonItem)
            editLon = lonItem.edit
            val latItem = Item(activity)
            latItem.edit.hint = "请输入纬度"
            latItem.edit.setText(data.latitude.toString())
            latItem.tip.text = "当前纬度"
            latItem.tip.visibility = View.VISIBLE
            coordinateSegment.addItem(latItem)
            segments.addView(coordinateSegment)
            editLat = latItem.edit

            val depthSegment = Segment(activity)
            depthSegment.label.text.text ="污染物深度（单位：米）"
            val depthItem = Item(activity)
            // Unlike the coordinates, depth starts empty and is read as raw text only when the
            // marker is built.
            depthItem.edit.hint = "请输入污染物深度（选填）"

            depthSegment.addItem(depthItem)
            segments.addView(depthSegment)
            editDepth = depthItem.edit

            val btn = Submit(activity)
            btn.text.text = "添加共享标记"
            btn.setOnClickListener {
                // The marker is built from the fields after the dialog is dismissed, and onSubmit
                // is skipped if it is null.
                this.dialog.dismiss()
                this.onSubmit?.invoke(this.buildMarker())
            }
            segments.addView(btn)
        }
    }

    private fun buildMarker(): MarkerBean {
        // An empty name falls back to a date-based default name
        val name = if (this.editName.text.toString().isEmpty())
            FormatUtil.formatDate(Date()) + "_标记点"
        else
            this.editName.text.toString()
        val userId = AccountInfo.userId
        // Coordinates and depth go to FormatUtil as raw text, so those helpers decide how empty or
        // malformed input is handled.
        val lng = FormatUtil.formatLatLon(this.editLon.text.toString())
        val lat = FormatUtil.formatLatLon(this.editLat.text.toString())
        // Every marker built here starts as Uncleaned and is credited to the current account,
        // whatever the incoming bean held.
        val status = MarkerEventStatus.Uncleaned.toInt()
        val depth = FormatUtil.formatDepth(this.editDepth.text.toString())
        return MarkerBean(
            name = name,
            longitude = lng,
            latitude = lat,
            status = status,
            pollutant_depth = depth,
            creator_id = userId
        )
    }
}
