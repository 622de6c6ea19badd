/*
 * Lists the genera of one CoralFamily and shows an indicator on the selected genus. Tapping a row
 * passes the genus to onSelect, records the selection on the model through select and redraws
 * every row so the indicator moves. Selection state lives in the model objects, not in this
 * adapter.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.utils.UIUtil

class CoralFamilyAdapter(
    val data: CoralFamily?,
    val onSelect: (CoralGenus?) -> Unit
) : RecyclerView.Adapter<CoralFamilyAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.view_coral_family_item, null)
        return ViewHolder(v)
    }

    /**
     * The row was inflated without a parent, so the layout attributes of its XML root are not
     * used. Full width and an 8dp top margin are set here on each attach. The cast holds because
     * RecyclerView.LayoutParams extends MarginLayoutParams.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        (holder.item.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            topMargin = UIUtil.dp2px(holder.item.context, 8f)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.family?.get(position)?.let { d ->
            holder.apply {
                name.text = d.title
                indicator.visibility = if (d.isSelected) View.VISIBLE else View.INVISIBLE
            }
        }
        holder.item.setOnClickListener {
            val fam = data?.family?.get(position)
            // onSelect runs before select, so during the callback isSelected still shows the
            // previous choice.
            onSelect(fam)
            // Clears the old genus and its species selection, then marks this genus.
            data?.select(position)
            // Every row is redrawn because the adapter does not track which row was selected
            // before.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data?.family?.size ?: 0
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var indicator: ImageView
        var name: TextView

        init {
            indicator = itemView.findViewById(R.id.indicator)
            name = itemView.findViewById(R.id.name)
        }
    }
}
