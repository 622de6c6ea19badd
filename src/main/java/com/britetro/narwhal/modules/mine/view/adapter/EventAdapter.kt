/*
 * Shows a nullable list of EventBean rows inside a DataDialog, each row giving the event name and
 * the description of its current status. Tapping a row closes the dialog and posts the tapped bean
 * to EventSubject, so the choice reaches whoever listens there rather than a callback on this
 * adapter. A null list counts as empty, so no rows are bound.
 */
package com.britetro.narwhal.modules.mine.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.base.EventSubject
import com.britetro.narwhal.modules.list.view.DataDialog

class EventAdapter(val dialog: DataDialog, var data: List<EventBean>?) :
    RecyclerView.Adapter<EventAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_activity_list_item, null)
        // This placeholder listener is replaced by the one set in onBindViewHolder.
        v.setOnClickListener { }
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.get(position)?.let { b ->
            holder.apply {
                this.title.text = b.event_name
                this.desc.text = b.currentStatus().desc
            }
        }
        // The bean is looked up again at click time using the position captured when the row was
        // bound.
        holder.item.setOnClickListener {
            data?.get(position)?.let { b ->
                dialog.dismiss()
                EventSubject.post(b)
            }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var title = item.findViewById<TextView>(R.id.activityTitle)
        var desc = item.findViewById<TextView>(R.id.activityDesc)
    }
}
