/*
 * Lists events fetched from the repository, showing each name and current status description, and
 * posts the tapped event to EventSubject. The list is loaded once on creation and again only when
 * an edit concerns an event already shown.
 */
package com.britetro.narwhal.modules.list.main.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.modules.base.EventSubject
import com.britetro.narwhal.modules.list.mvp.ListRepo

class EventAdapter : RecyclerView.Adapter<EventAdapter.ViewHolder>() {
    /**
     * Null until the first load returns, so the item count is zero and bind and click do nothing.
     */
    private var data: List<EventBean>? = null
    private val repo = ListRepo()

    init {
        reload()
    }

    /**
     * The first callback replaces the whole list and redraws every row. The second callback is
     * empty, so on that path the rows stay as they are.
     */
    private fun reload() {
        repo.queryEvents(
            {
                data = it
                notifyDataSetChanged()
            },
            {}
        )
    }

    // Reloads only when the edited event is currently shown.
    fun onEdit(id: String) {
        data?.find { it.id == id } ?: return
        reload()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_activity_list_item, null)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.get(position)?.let { event ->
            holder.title.text = event.event_name
            holder.desc.text = event.currentStatus().desc
        }

        // The event is looked up when tapped, using the position bound here, and handed to every
        // EventSubject listener.
        holder.item.setOnClickListener {
            data?.get(position)?.let {
                EventSubject.post(it)
            }
        }
    }

    override fun getItemCount(): Int = data?.size ?: 0

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.activityTitle)
        var desc: TextView = item.findViewById(R.id.activityDesc)
    }
}
