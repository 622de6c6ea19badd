/*
 * Inflates the toolbar layout and, once a delegate is assigned, wires its zoom, locate, measure
 * and mark tools to the delegate callbacks. Zoom is non-cascading and reports only its own clicks
 * as full-screen toggles. Locate cannot be tapped off. While selected, it subscribes to
 * MarkerCenterSubject, and a camera move after a recorded position force-clicks it off. The
 * subscription is dropped on deselect and on detach.
 */
package com.britetro.narwhal.modules.map.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.MarkerCenterSubject
import com.britetro.narwhal.modules.list.repo.data.MarkerCenter

class MapToolbar : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Each assignment reinstalls all four listeners on the already-inflated tools, replacing any
     * earlier ones.
     */
    var delegate: IMapToolbarDelegate? = null
        set(value) {
            field = value
            findViewById<MapToolView>(R.id.zoom).isCascade = false
            // The isClicked check means only a real toggle of the zoom tool reaches onFullScreen.
            findViewById<MapToolView>(R.id.zoom).onSelectedChangeListener = fun(isSelected: Boolean, isClicked: Boolean) {
                if (isClicked) {
                    delegate?.onFullScreen(isSelected)
                }
            }
            // A tap can only turn locate on. It turns off through forceClick from
            // cameraChangeListener, or when another cascading tool takes the selection.
            findViewById<MapToolView>(R.id.locate).canFlip = false
            findViewById<MapToolView>(R.id.locate).onSelectedChangeListener = fun(isSelected: Boolean, isClicked: Boolean) {
                if (isSelected) {
                    MarkerCenterSubject.subscribe(cameraChangeListener)
                } else {
                    MarkerCenterSubject.unsubscribe(cameraChangeListener)
                    // Clearing the stored position makes the first event after the next selection
                    // act only as context.
                    setTag(R.id.blueup_map_camera_position, null)
                }
                delegate?.onLocate(isSelected)
            }

            // Measure and mark keep cascading, so they exclude each other and locate. The delegate
            // hears about deselection too, because isClicked is ignored here.
            findViewById<MapToolView>(R.id.measure).onSelectedChangeListener = fun(isSelected: Boolean, isClicked: Boolean) {
                delegate?.onMeasure(isSelected)
            }

            findViewById<MapToolView>(R.id.mark).onSelectedChangeListener = fun(isSelected: Boolean, isClicked: Boolean) {
                delegate?.onMark(isSelected)
            }
        }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_map_toolbar, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the subject from calling into this view after it leaves the window, even if locate
        // is still selected.
        MarkerCenterSubject.unsubscribe(cameraChangeListener)
    }

    interface IMapToolbarDelegate {
        fun onFullScreen(isFullScreen: Boolean)
        fun onLocate(isLocate: Boolean)
        fun onMeasure(isMeasure: Boolean)
        fun onMark(isMark: Boolean)
    }

    /**
     * 相机移动而发生改变则取消定位，只有上一个事件记录了相机位置，且这一次的位置与上次相对比不一样才认为发生了相机移动，否则这一次的位置只用来作为上下文
     * @param markerCenterNew MarkerCenter
     */
    private val cameraChangeListener: (markerCenterNew: MarkerCenter) -> Unit = { markerCenterNew ->
        val markerCenterOld: MarkerCenter? = (getTag(R.id.blueup_map_camera_position) as? MarkerCenter)
        val changed = markerCenterOld?.latLng != null
                && markerCenterOld.latLng != markerCenterNew.latLng
        if (changed) {
            // For example, an event at A is stored, and a second event at A is stored again. A
            // later event at B force-clicks locate off, which unsubscribes and clears the tag, so
            // B itself is never stored.
            findViewById<MapToolView>(R.id.locate).forceClick()
        } else {
            this.setTag(R.id.blueup_map_camera_position, markerCenterNew)
        }
    }

    fun performClickMark() {
        // Follows the same click rules as a tap, so it toggles mark and deselects any other
        // selected cascading tool.
        findViewById<MapToolView>(R.id.mark).performClick()
    }
}
