/*
 * Shows a share card for one event. start serializes an EventBean to JSON under PARAM_EVENT_DATA,
 * and onCreate parses that string back, fills the card's text views from it and picks one of five
 * background images at random. The close button ends the screen. The save button runs
 * ShareUtil.save before finishing. The share button calls ShareUtil.share and leaves the screen
 * open. The BaseActivity hooks for title bar, content and error views get null or empty answers.
 */
package com.britetro.narwhal.modules.list.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.utils.ShareUtil
import com.britetro.narwhal.view.activities.BaseActivity
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import java.util.Random

class ShareEvent : BaseActivity(R.layout.activity_share) {

    companion object {

        /**
         * Intent extra key that start writes and onCreate reads, so both sides must use this same
         * name.
         */
        val PARAM_EVENT_DATA : String = "PARAM_EVENT_DATA"

        private val ShareImageList : List<Int> = listOf(
            R.drawable.blueup_share_image_1,
            R.drawable.blueup_share_image_2,
            R.drawable.blueup_share_image_3,
            R.drawable.blueup_share_image_4,
            R.drawable.blueup_share_image_5,
        )

        fun start(context : Context, data : EventBean){
            val intent = Intent(context, ShareEvent::class.java)
            // The event travels as a JSON string rather than a parcel, and onCreate rebuilds the
            // EventBean from it with Gson.
            intent.putExtra(PARAM_EVENT_DATA, Gson().toJson(data))
            context.startActivity(intent)
        }


    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeded from the clock so each opening can show a different image; with five entries
        // nextInt yields 0 through 4.
        val random = Random(System.currentTimeMillis())
        // One index per entry of ShareImageList.
        val index = random.nextInt(ShareImageList.size)

        findViewById<ImageView>(R.id.shareImage).setImageResource(ShareImageList[index])
        val eventData = intent.getStringExtra(PARAM_EVENT_DATA)
        val eventBean = Gson().fromJson(eventData, EventBean::class.java)

        findViewById<TextView>(R.id.eventName).text = eventBean.event_name
        findViewById<TextView>(R.id.eventDate).text = eventBean.event_start_time
        findViewById<TextView>(R.id.eventCountDown).text = "倒计时${eventBean.countDown()}"
        findViewById<TextView>(R.id.eventSponsor).text = "组织人：${eventBean.creator_name}"
        // A null participant list shows as zero, e.g. "已报名：0".
        findViewById<TextView>(R.id.eventParticipants).text = "已报名：${eventBean.event_participants?.size ?: 0}"
        findViewById<TextView>(R.id.markerLon).text = "经度：${eventBean.mark_detail?.longitude}"
        findViewById<TextView>(R.id.markerLat).text = "纬度：${eventBean.mark_detail?.latitude}"

        findViewById<ImageView>(R.id.closeIcon).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.actionSave).setOnClickListener {
            ShareUtil.save(this)
            finish()
        }

        findViewById<ShapeableImageView>(R.id.shareWeixin).setOnClickListener {
            ShareUtil.share(this)
        }

    }

    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() {
    }

    override fun showErrorView() {
    }

}
