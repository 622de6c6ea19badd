/*
 * Info window view that inflates its layout into itself and binds three text views, which
 * setLatLng and setWeather fill with coordinates and weather text. Any background passed to
 * setBackground is ignored.
 */
package com.britetro.narwhal.modules.map.view.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.britetro.narwhal.R

class MarkerInfoView : RelativeLayout {

    lateinit var latitude: TextView
    lateinit var longitude: TextView
    lateinit var weather: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    // 背景设置被忽略
    override fun setBackground(background: Drawable?) {

    }

    /**
     * The latitude field is bound to the layout id lantitude as it is spelled there.
     */
    private fun initView(ctx: Context) {
        val rootView = LayoutInflater.from(ctx).inflate(R.layout.blueup_view_info_window, this)
        this.latitude = rootView.findViewById(R.id.lantitude)
        this.longitude = rootView.findViewById(R.id.longitude)
        this.weather = rootView.findViewById(R.id.weather)
    }

    fun setLatLng(lat: Float, lng: Float) {
        // Rounds to two decimals in the default locale, so 31.2345 shows as "31.23", and some
        // locales print a comma instead of a dot.
        this.latitude.text = String.format("%.2f", lat)
        this.longitude.text = String.format("%.2f", lng)
    }

    fun setWeather(weatherInfo: String) {
        // Replaces the whole weather text on each call.
        weather.text = weatherInfo
    }

}
