/*
 * Shows a fixed list of four drawable avatars in a RecyclerView and tracks one chosen position in
 * selected, which starts at the first avatar. Each bind draws the avatar and shows the selection
 * marker only on the row whose position equals selected. A tap stores the new position and rebinds
 * every row.
 */
package com.britetro.narwhal.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.britetro.narwhal.R

class AvatarAdapter : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {


    /**
     * Nullable, but it is assigned only here, so getItemCount returns 4.
     */
    private var data: List<Int>? = listOf(
        R.drawable.default_header1,
        R.drawable.default_header2,
        R.drawable.default_header3,
        R.drawable.default_header4
    )

    var selected = 0

    class AvatarViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var imageAvatar: ImageView = item.findViewById(R.id.image_avatar)
        var imageSelected: ImageView = item.findViewById(R.id.image_selected)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, null)
        return AvatarViewHolder(view)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        if (data?.get(position) != null) {
            holder.imageAvatar.setImageResource(data?.get(position)!!)
        }

        if (selected == position) {
            holder.imageSelected.visibility = View.VISIBLE
        } else {
            holder.imageSelected.visibility = View.GONE
        }

        // Whatever visibility the tap sets, notifyDataSetChanged below rebinds all rows, and the
        // selected check above then shows the marker only where position equals selected.
        holder.item.setOnClickListener {
            if (selected != position) {
                selected = position
                holder.imageSelected.visibility = View.VISIBLE
            } else {
                holder.imageSelected.visibility = View.GONE
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (data == null) {
            0
        } else {
            data!!.size
        }
    }
}
