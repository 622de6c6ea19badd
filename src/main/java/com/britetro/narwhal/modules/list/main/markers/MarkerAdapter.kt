/*
 * Shows the markers returned by ListRepo in a RecyclerView and reports taps on them. It loads on
 * construction and reloads only when onEdit names a marker already in the current list. Tapping a
 * row posts that marker to MarkerSubject. Until the first successful query the list is null, so no
 * rows are shown.
 */
package com.britetro.narwhal.modules.list.main.markers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.mvp.ListRepo

class MarkerAdapter : RecyclerView.Adapter<MarkerAdapter.ViewHolder>() {

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.markerTitle)
        var desc: TextView = item.findViewById(R.id.markerDesc)
    }

    /**
     * Stays null until the first successful query, so getItemCount reports 0 until then.
     */
    private var data: List<MarkerBean>? = null
    private val repo = ListRepo()

    init {
        reload()
    }

    private fun reload() {
        // The success callback replaces the whole list and redraws every row. The failure callback
        // is empty, so the previous list stays on screen.
        repo.queryMarkers(
            {
                data = it
                notifyDataSetChanged()
            },
            {

            }
        )
    }

    fun onEdit(id: String) {
        // Reload only when the edited marker is part of the current list
        data?.firstOrNull { it.id == id } ?: return
        reload()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_marker_list_item, null))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Nothing is written to the row views when data is null.
        data?.get(position)?.let { marker ->
            holder.title.text = marker.name
            holder.desc.text = marker.currentStatus().desc
        }

        holder.item.setOnClickListener {
            // The marker is read from data when the click happens, so whatever list data then
            // holds is used; the click does nothing if data is null.
            val marker = data?.get(position) ?: return@setOnClickListener
            MarkerSubject.post(marker)
        }

    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
}
