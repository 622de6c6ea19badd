// Stand-in for the yisingle map-marker helper: looks up and fills the views of an info window.
package com.yisingle.map.marker.library.viewholder

import android.view.View
import android.widget.TextView

class MapInfoWindowViewHolder(val view: View) {
    fun setText(id: Int, text: CharSequence?) {
        view.findViewById<TextView>(id).text = text
    }
}
