/*
 * Shows the events list in a spaced vertical RecyclerView and keeps it in step with edits. While
 * the view exists, ids posted to EditSubject reach the adapter, which reloads if that event is
 * listed. Subscribing in onViewCreated and unsubscribing in onDestroyView ties the listener to the
 * view's lifetime.
 */
package com.britetro.narwhal.modules.list.main.events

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

class EventsFragment : FragmentBase(R.layout.fragment_event_content) {
    companion object {
        val TAG: String = "EventsFragment"

        /**
         * Indicator position that selects this list in ListFragment.
         */
        const val Index = 1
    }

    /**
     * Kept in a property so the same lambda instance goes to subscribe and unsubscribe, which
     * match listeners by equality.
     */
    private var editObserver: (String) -> Unit = { id ->
        requireView().findViewById<RecyclerView>(R.id.rv).adapter?.let {
            (it as EventAdapter).onEdit(id)
        }
    }

    override val fragmentTag: String get() = TAG

    override fun onDestroyView() {
        super.onDestroyView()
        EditSubject.unsubscribe(editObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@EventsFragment.context)

            addItemDecoration(object : DividerItemDecoration(this@EventsFragment.context, DividerItemDecoration.VERTICAL) {

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Half of 20dp per side, so two neighbours together leave a 20dp gap; for
                    // example, if dp2px gives 60 px, h is 30.
                    val h = UIUtil.dp2px(this@EventsFragment.context!!, 20f) / 2
                    val position = parent.getChildAdapterPosition(view)

                    // The last item gets no bottom spacing.
                    if (position == (parent.adapter?.itemCount ?: 1) - 1) {
                        outRect.top = h
                        outRect.bottom = 0
                    } else {
                        outRect.top = h
                        outRect.bottom = h
                    }
                }

                // Left empty so the divider line is never drawn and only the offsets above apply.
                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                }
            })

            adapter = EventAdapter()
        }

        EditSubject.subscribe(editObserver)
    }
}
