/*
 * Hosts the marker list in a vertical RecyclerView with spacing between cards. When the view is
 * created it sets the layout manager, the spacing decoration and a new MarkerAdapter, then
 * subscribes editObserver to EditSubject. That observer passes each edited id to the adapter's
 * onEdit, which reloads only when the marker is in the list. onDestroyView unsubscribes the same
 * observer field, so subscribe and unsubscribe refer to one object.
 */
package com.britetro.narwhal.modules.list.main.markers

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.EditSubject
import com.britetro.narwhal.modules.tool.base.FragmentBase
import com.britetro.narwhal.utils.UIUtil

class MarkersFragment : FragmentBase(R.layout.fragment_event_content) {

    override val fragmentTag: String
        get() = TAG

    companion object {
        val TAG = "MarkersFragment"
        const val Index = 0
    }

    /**
     * Kept as a field so the exact lambda passed to subscribe can later be passed to unsubscribe.
     */
    private val editObserver: (String) -> Unit = { id: String ->
        view?.findViewById<RecyclerView>(R.id.rv)!!.adapter.let {
            (it as MarkerAdapter?)?.onEdit(id)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EditSubject.unsubscribe(editObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // onDraw is overridden empty, so only getItemOffsets has any effect.
        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(object : DividerItemDecoration(context, VERTICAL) {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Only spacing is wanted, no divider is drawn
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Half of 20dp goes on each side of a card, so two neighbouring cards end up 20dp
                // apart.
                val cardSpacing = UIUtil.dp2px(context!!, 20F) / 2
                // The last position gets no bottom offset. For example, with 5 items, position 4
                // gets only the top offset. With no adapter the count falls back to 1, so position
                // 0 counts as last.
                if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 1) - 1) {
                    outRect.top = cardSpacing
                    outRect.bottom = 0
                } else {
                    outRect.top = cardSpacing
                    outRect.bottom = cardSpacing
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv).adapter = MarkerAdapter()
        // The adapter is set before subscribing, so an edit that arrives later finds a
        // MarkerAdapter on the list.
        EditSubject.subscribe(editObserver)
    }
}
