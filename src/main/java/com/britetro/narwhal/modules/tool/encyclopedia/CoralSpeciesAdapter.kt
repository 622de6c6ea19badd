/*
 * Shows the entries of a CoralSpecies that have a .jpg picture, as list or grid rows with an
 * image, a title and a description. Each bind, count and click re-runs filterSpecies, so positions
 * index the filtered list and not the raw species list. Tapping the image opens sharing, and
 * tapping the row opens ToolDetailActivity for that entry.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.LayoutType
import com.britetro.narwhal.modules.tool.main.ToolDetailActivity
import com.britetro.narwhal.utils.ShareUtil
import com.bumptech.glide.Glide

class CoralSpeciesAdapter(private val layoutType: LayoutType = LayoutType.List, private var data: CoralSpecies?) : RecyclerView.Adapter<CoralSpeciesAdapter.ViewHolder>() {

    fun getData(): CoralSpecies? =data

    /**
     * Unlike bindData, this swaps the data without notifying the adapter, so the caller must
     * refresh the rows itself.
     */
    fun setData(data: CoralSpecies?) {
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            if (layoutType == LayoutType.List) R.layout.view_guideline_list_item else R.layout.view_guideline_grid_item,
            null,
            true
        )
        // Inflating with a null parent leaves the view without layout params, so full-width,
        // content-height ones are set here.
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.filterSpecies()?.get(position)?.apply {
            holder.image.setOnClickListener {
                // The cast needs the row to sit in an Activity context, or it throws.
                ShareUtil.share(it.context as Activity)
            }
            Glide.with(holder.image)
                .load(this.picturePath)
                .error(R.drawable.ic_placeholder)
                .into(holder.image)
            holder.title.text = this.title
            holder.desc.text = this.desc
        }
        holder.item.setOnClickListener {
            data?.filterSpecies()?.get(position)?.apply {
                ToolDetailActivity.start(it.context,this)
            }
        }
    }

    /**
     * Counts the filtered entries. For example, a species with three details where one lacks a
     * .jpg picture gives two rows.
     */
    override fun getItemCount() = data?.filterSpecies()?.size ?: 0

    fun bindData(data: CoralSpecies?) {
        this.data = data
        notifyDataSetChanged()
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {

        var image: ImageView = itemView.findViewById(R.id.image)
        var title: TextView = itemView.findViewById(R.id.title)
        var desc: TextView = itemView.findViewById(R.id.desc)
    }
}
