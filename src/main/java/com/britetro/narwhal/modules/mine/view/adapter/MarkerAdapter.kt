/*
 * Shows a nullable list of MarkerBean rows inside a DataDialog, with each row's name and current
 * status description. Tapping a row closes the dialog and posts the bean to MarkerSubject for
 * listeners elsewhere. A null list gives zero rows.
 */
package com.britetro.narwhal.modules.mine.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.view.DataDialog

class MarkerAdapter(val dialog: DataDialog, var data: List<MarkerBean>?) :
    RecyclerView.Adapter<MarkerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_marker_list_item, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.get(position)?.let { b ->
            holder.apply {
                this.title.text = b.name
                this.desc.text = b.currentStatus().desc
            }
        }
        holder.item.setOnClickListener {
            // Unlike the lookup below, the dismissal happens on every tap, even when no bean is
            // found at that position.
            dialog.dismiss()
            data?.get(position)?.let { b ->
                MarkerSubject.post(b)
            }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var title = item.findViewById<TextView>(R.id.markerTitle)
        var desc = item.findViewById<TextView>(R.id.markerDesc)
    }
}
