/*
 * Lists a CoralGenus's genus entries as rows of titles and colours the selected ones blue. A tap
 * passes the entry to onSelect, then calls select on the genus, then redraws all rows so that
 * every row shows the new selection state.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.utils.UIUtil

class CoralGenusAdapter(
    var data: CoralGenus? = null,
    val onSelect: (species: CoralSpecies?) -> Unit
) : RecyclerView.Adapter<CoralGenusAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_coral_genus_item, null))
    }

    /**
     * The row was inflated without a parent, so the RecyclerView supplies margin-aware params
     * before attaching, and the cast depends on that. Each attach forces full width and an 8dp top
     * gap.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        val layoutParams = holder.item.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT
        layoutParams.topMargin = UIUtil.dp2px(holder.item.context, 8f)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val species = data?.genus?.get(position)
        species?.apply {
            holder.name.text = title
            // Selected rows get blue text and all others get black. A null entry leaves the
            // recycled row's old text and colour in place.
            holder.name.setTextColor(Color.parseColor(if (isSelected) "#0F7DFF" else "#000000"))
            holder.item.isSelected = isSelected
        }
        holder.item.setOnClickListener {
            onSelect(data?.genus?.get(position))
            data?.select(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = data?.genus?.size ?: 0

    fun bindData(data: CoralGenus?) {
        this.data = data
        notifyDataSetChanged()
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {

        var name: TextView = itemView.findViewById(R.id.name)
    }
}
