/*
 * Lets the user pick an avatar from a four-column grid and sends the choice to the server.
 * onCreate sets up the title bar, whose right text calls updateAvatar with the adapter's current
 * selection. initRecyclerView marks the locally stored avatar as selected before the grid is first
 * shown. updateAvatar checks the avatar and the stored user id, then enqueues the update request.
 * A code 0 reply stores the avatar locally and closes the screen; any other reply or a network
 * failure shows a failure toast and also closes it.
 */
package com.britetro.narwhal.view.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.data.model.UpdateUserBean
import com.britetro.narwhal.data.net.utils.NetCallback
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.adapter.AvatarAdapter
import com.britetro.narwhal.view.custom.TitleBarView
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Response

class UpdateAvatarActivity : BaseActivity(R.layout.activity_update_avatar) {

    private lateinit var recyclerView : RecyclerView
    private lateinit var mAdapter : AvatarAdapter
    private lateinit var mTitleBar : TitleBarView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitleBar = findViewById(R.id.title_bar)
        mTitleBar.showLeftBack()
        mTitleBar.getLeftBackView().setOnClickListener {
            finish()
        }
        mTitleBar.showMiddleTitle("修改头像")
        mTitleBar.showRightText("确定")
        mTitleBar.getRightTextContainer().setOnClickListener {
            // The selection is sent as text, and updateAvatar rejects it only when that text is
            // empty.
            updateAvatar(mAdapter.selected.toString())
        }
        initRecyclerView()
    }

    override fun hideStatusBar() {
    }

    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() {
    }

    override fun showErrorView() {
    }

    fun initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManager(weakContext.get(), 4)
        mAdapter = AvatarAdapter()
        recyclerView.adapter = mAdapter
        val avatar = SPUtil.getAvatar()
        // With no stored avatar, the adapter keeps its own default selection.
        if (!TextUtils.isEmpty(avatar)) {
           // The stored avatar is kept as text and parsed back to the number the adapter uses;
           // notifyDataSetChanged redraws the grid so the mark shows.
           mAdapter.selected = avatar!!.toInt()
           mAdapter.notifyDataSetChanged()
        }
    }

    fun updateAvatar(avatar : String){
        if (TextUtils.isEmpty(avatar)) {
            ToastUtil.show("头像为空", this)
            return
        }
        val userId = SPUtil.getUserId()
        if(TextUtils.isEmpty(userId)){
            ToastUtil.show("userId为空", this)
            return
        }
        // The stored user id is parsed to an Int, and the second argument of the request is passed
        // as null.
        val bean = UpdateUserBean(userId!!.toInt(),null, avatar)
        HttpClient.BLUE_UP_API.updateUser(bean).enqueue(object : NetCallback<SimpleResponse>(){
            override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                // A reply other than code 0 is a failure, and the avatar is not stored.
                if (response.body()?.code != 0) return onFailure(call, Throwable(response.body()?.message))
                // The activity is read from weakContext when the reply arrives; if that yields
                // null, nothing is stored or shown.
                val activity = weakContext.get()
                activity?.let{
                    // The local value is updated only after the server accepts the change.
                    SPUtil.saveAvatar(avatar)
                    ToastUtil.show("修改完成", it)
                    it.finish()
                }
            }

            // Runs for network errors and for non-zero replies passed on from onResponse. In both
            // cases the screen closes without changing the stored avatar.
            override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                val activity = weakContext.get()
                activity?.let{
                    ToastUtil.show("修改失败", it)
                    it.finish()
                }
            }

        })
    }
}
