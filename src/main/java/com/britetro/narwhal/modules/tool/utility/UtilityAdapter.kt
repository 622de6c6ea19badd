/*
 * Feeds the items of a UtilityKit into a RecyclerView, inflating a list or a grid row layout
 * depending on the LayoutType given at construction. Each bound row loads its picture with Glide,
 * shows the title and description, and opens ToolDetailActivity for its item on click. bindData
 * swaps in a whole new kit and redraws every row.
 */
package com.britetro.narwhal.modules.tool.utility

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.LayoutType
import com.britetro.narwhal.modules.tool.main.ToolDetailActivity
import com.bumptech.glide.Glide

class UtilityAdapter constructor(
    private val layoutType: LayoutType = LayoutType.List,
    var data: UtilityKit?
) : RecyclerView.Adapter<UtilityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = if (layoutType == LayoutType.List) {
            R.layout.view_guideline_list_item
        } else {
            R.layout.view_guideline_grid_item
        }
        // Inflating against the parent keeps the item layout's root LayoutParams.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data?.tooKit?.get(position)
        item?.let {
            Glide.with(holder.image).load(it.picturePath).error(R.drawable.ic_placeholder)
                .into(holder.image)
            holder.title.text = it.title
            holder.desc.text = it.desc
        }

        // When clicked, the item is looked up again in the current data, using the position
        // captured at bind time.
        holder.item.setOnClickListener {
            data?.tooKit?.get(position)?.let { itData ->
                ToolDetailActivity.start(it.context, itData)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null kit or a null list counts as empty, so no rows are requested.
        return data?.tooKit?.size?:0
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var image: ImageView = itemView.findViewById(R.id.image)
        var title: TextView = itemView.findViewById(R.id.title)
        var desc: TextView = itemView.findViewById(R.id.desc)
    }

    fun bindData(data: UtilityKit?) {
        this.data = data
        // notifyDataSetChanged rebinds every row, since no per-item changes are computed.
        notifyDataSetChanged()
    }
}
