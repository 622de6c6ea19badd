/*
 * Shows a coral browser with a family list, a genus list and a species list, plus two tags naming
 * the current family and genus. Picking a family selects its first child, updates both tags and
 * rebinds the genus and species adapters. Picking a genus updates its tag, rebinds the species
 * list and brings it to the front. The layout switch posts a LayoutEvent, and this fragment's own
 * listener rebuilds the species adapter, layout manager and divider. initLayoutSwitch must run
 * before initCoralDetail, because the listener uses the decorations and the first event that it
 * builds.
 */
package com.britetro.narwhal.modules.tool.encyclopedia

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.FragmentBase
import com.britetro.narwhal.modules.tool.base.LayoutEvent
import com.britetro.narwhal.modules.tool.base.LayoutSwitchEventSource
import com.britetro.narwhal.modules.tool.base.LayoutType
import com.britetro.narwhal.utils.UIUtil
import kotlinx.android.synthetic.main.fragment_tool_encyclopedia.*

class EncyclopediaFragment :
    FragmentBase(R.layout.fragment_tool_encyclopedia) {
    // Both decorations are assigned in initLayoutSwitch and read by layoutSwitchListener, so they
    // must exist before the fragment subscribes.
    private lateinit var listItemDecoration:DividerItemDecoration
    private lateinit var gridItemDecoration:DividerItemDecoration

    // Starts as Grid because the performClick during setup flips it once, so the first layout
    // shown is List.
    private var layoutType = LayoutType.Grid

    companion object {
        const val Index = 0
        val TAG = "EncyclopediaFragment"
    }

    override val fragmentTag: String
        get() = TAG

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTag()
        initLayoutSwitch()
        initCoralFamily()
        initCoralGenus()

        initCoralDetail()
    }

    // Tapping either tag calls showSpecies(false), which hides the species list and shows the
    // category lists again.
    private fun initTag(){
        tagFamily.setOnClickListener{
            showSpecies(false)
        }
        tagGenus.setOnClickListener {
            showSpecies(false)
        }
    }

    // An empty or null title makes the tag INVISIBLE, not GONE, so it still keeps its space in the
    // layout.
    private fun setTagText(tag:TextView,text:String?){
        tag.text = text
        if (tag.text.isNullOrEmpty()){
            tag.visibility= View.INVISIBLE
        }else{
            tag.visibility= View.VISIBLE
        }
    }
    // The family tag gets the family title and the genus tag gets the title of the family's
    // selected child; a null family blanks both tags.
    private fun resetTagText(coralGenus: CoralBase?){
        setTagText(tagFamily,coralGenus?.title)
        setTagText(tagGenus,coralGenus?.selected()?.title)
    }

    private fun initLayoutSwitch() {
        categoryClose.setOnClickListener {
            showSpecies(true)
        }
        layoutSwitch.setOnClickListener {
            // On the setup click Grid becomes List, the icon is set to ic_layout_grid and a List
            // event is posted.
            layoutType = if (layoutType == LayoutType.List) LayoutType.Grid else LayoutType.List

            val drawable = resources.getDrawable(
                if (layoutType == LayoutType.Grid) R.drawable.ic_layout_list else R.drawable.ic_layout_grid
            )
            layoutSwitch.setImageDrawable(drawable)
            LayoutSwitchEventSource.post(LayoutEvent(layoutType))
        }
        layoutSwitch.performClick()

        listItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        listItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_tool_list_item))

        // The grid divider draws nothing and only adds spacing between cells.
        gridItemDecoration = object: DividerItemDecoration(context, VERTICAL) {
            override fun onDraw(
                c: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {}
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                // Half of 20dp per side, so two neighbouring cells end up 20dp apart.
                val gap = UIUtil.dp2px(context!!, 20f) / 2
                val position = parent.getChildAdapterPosition(view)
                // Matches the two columns of the GridLayoutManager used for the grid. For example,
                // position 3 is odd, so it gets left = gap and right = 0; 3 / 2 = 1, so it also
                // gets top = 2 * gap. Items in row 0 get no top offset.
                if(position % 2 == 0) {
                    outRect.left = 0
                    outRect.right = gap
                } else {
                    outRect.left = gap
                    outRect.right = 0
                }

                val line = position / 2
                if(line > 0) {
                    outRect.top = gap * 2
                }
            }
        }
        gridItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_tool_list_item))
    }

    private fun initCoralFamily() {
        rvCoralFamily.layoutManager = LinearLayoutManager(context)
        val adapter = CoralFamilyAdapter(CoralRepo.initCoralFamily) {
            // Selecting the first genus gives the genus tag and the species list content as soon
            // as a family is picked.
            it?.select(0)
            resetTagText(it)
            (rvCoralGenus.adapter as? CoralGenusAdapter)?.bindData(it)
            it?.selected()?.let { species ->
                (rvCoralSpecies.adapter as? CoralSpeciesAdapter)?.bindData(species as CoralSpecies)
            }
        }

        // Fills the tags from the repo's selected family before the user taps anything.
        CoralRepo.data.let {
            resetTagText(it?.selected())
        }
        rvCoralFamily.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun initCoralGenus() {
        rvCoralGenus.layoutManager = LinearLayoutManager(context)

        // Starts from the repo's selected family's current choice, or null if that choice is not a
        // CoralGenus.
        val adapter = CoralGenusAdapter(CoralRepo.data?.selected() as? CoralGenus) {
            setTagText(tagGenus,it?.title)
            (rvCoralSpecies.adapter as? CoralSpeciesAdapter)?.bindData(it)
            showSpecies(true)
        }
        rvCoralGenus.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun initCoralDetail() {
        rvCoralSpecies.layoutManager = LinearLayoutManager(context)

        // The source keeps its last event, so subscribing after the performClick above still
        // delivers it at once and creates the species adapter in the List layout.
        LayoutSwitchEventSource.subscribe(layoutSwitchListener)
    }

    // Unsubscribing here stops the source from calling into this fragment once it is detached.
    override fun onDetach() {
        super.onDetach()
        LayoutSwitchEventSource.unsubscribe(layoutSwitchListener)
    }

    // A new adapter is built for each event because the layout type is passed to its constructor.
    // The other decoration is removed before this one is added, so only one divider style applies
    // at a time.
    private val layoutSwitchListener = { it: LayoutEvent ->
        val adapter = CoralSpeciesAdapter(it.type, CoralRepo.coralSpecies)
        rvCoralSpecies.adapter = adapter
        adapter.notifyDataSetChanged()

        if (it.type == LayoutType.List) {
            rvCoralSpecies.layoutManager = LinearLayoutManager(context)
            rvCoralSpecies.removeItemDecoration(gridItemDecoration)
            rvCoralSpecies.addItemDecoration(listItemDecoration)
        } else {
            rvCoralSpecies.layoutManager = GridLayoutManager(context, 2)
            rvCoralSpecies.removeItemDecoration(listItemDecoration)
            rvCoralSpecies.addItemDecoration(gridItemDecoration)
        }
    }

    // The category pane (with its close button) and the species pane (with the layout switch) are
    // always shown opposite to each other; true shows the species pane.
    private fun showSpecies(isShow:Boolean){
        rvContainer.visibility = if (isShow) View.GONE else View.VISIBLE
        categoryClose.visibility = rvContainer.visibility

        rvCoralSpecies.visibility = if (!isShow) View.GONE else View.VISIBLE
        layoutSwitch.visibility = rvCoralSpecies.visibility
    }
}
