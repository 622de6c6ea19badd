/*
 * Shows one tool item on a detail screen. start serialises any DataBase object to JSON with Gson
 * and passes the JSON and the runtime class name as Intent extras. onCreate reads both back,
 * resolves the class by name and deserialises into that concrete type, and bindData then fills the
 * title, picture and description views. The extras are written and read under the same private
 * keys, so both sides must change together.
 */
package com.britetro.narwhal.modules.tool.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.britetro.narwhal.R
import com.britetro.narwhal.modules.tool.base.DataBase
import com.britetro.narwhal.view.activities.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson

class ToolDetailActivity : BaseActivity(R.layout.activity_coral_detail) {

    companion object {
        private const val PARAM_TOOL_DETAIL_DATA = "tool_detail_data"
        private const val PARAM_TOOL_DETAIL_CLASS = "tool_detail_class"

        fun start(context: Context, toolDetail: DataBase) {
            val intent = Intent(context, ToolDetailActivity::class.java).apply {
                putExtra(PARAM_TOOL_DETAIL_DATA, Gson().toJson(toolDetail))
                // The concrete class name is needed because DataBase is an interface (UtilityBase
                // implements it without a constructor call), and Gson can only instantiate a
                // concrete class.
                putExtra(PARAM_TOOL_DETAIL_CLASS, toolDetail::class.java.name)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val clazz = intent.getStringExtra(PARAM_TOOL_DETAIL_CLASS)
        val gson = Gson()
        val json = intent.getStringExtra(PARAM_TOOL_DETAIL_DATA)
        // Class.forName throws if the name cannot be resolved, while a null result from fromJson
        // (for example, for null JSON) just skips binding.
        gson.fromJson<DataBase>(json, Class.forName(clazz!!.toString()))?.let {
            bindData(it)
        }

        findViewById<ShapeableImageView>(R.id.iconClose).setOnClickListener {
            finish()
        }
    }

    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() { }

    override fun showErrorView() { }

    fun bindData(coralDetail: DataBase) {
        findViewById<TextView>(R.id.titleText).text = coralDetail.title
        // If the picture path fails to load, Glide shows the placeholder drawable instead.
        Glide.with(this).load(coralDetail.picturePath).error(R.drawable.ic_placeholder)
            .into(findViewById<ImageView>(R.id.coralImage))
        findViewById<TextView>(R.id.descText).text = coralDetail.desc
    }
}
