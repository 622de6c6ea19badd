/*
 * Edits the user's nickname. The field is filled from the stored nickname, the back view closes
 * the screen, and the right title text submits the field's text. updateNickName sends the stored
 * user id, the new name and the stored avatar through HttpClient.BLUE_UP_API. On success it stores
 * the name, shows a toast and closes. On failure it shows a toast and also closes. Both callbacks
 * reach the activity through weakContext and do nothing when it is gone.
 */
package com.britetro.narwhal.view.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.SimpleResponse
import com.britetro.narwhal.data.model.UpdateUserBean
import com.britetro.narwhal.data.net.utils.NetCallback
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.custom.TitleBarView
import com.goodsnow.data.net.network.HttpClient
import retrofit2.Call
import retrofit2.Response

class ModifyNameActivity : BaseActivity(R.layout.activity_modify_name) {


    private lateinit var mTitleBar: TitleBarView
    private lateinit var mEditName: EditText

    override fun getTitleBarInstance(): View? {
        return null
    }

    override fun showContent() {

    }

    override fun showErrorView() {

    }

    override fun hideStatusBar() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mTitleBar = findViewById(R.id.title_bar)
        mTitleBar.showLeftBack()
        mTitleBar.getLeftBackView().setOnClickListener {
            finish()
        }
        mTitleBar.showMiddleTitle("修改昵称")
        mTitleBar.showRightText("确定")
        mTitleBar.getRightTextContainer().setOnClickListener {
            // The field is read at click time, so assigning mEditName further down is enough.
            updateNickName(mEditName.text.toString())
        }

        mEditName = findViewById(R.id.edit_name)
        if (!TextUtils.isEmpty(SPUtil.getNickName())) {
            mEditName.setText(SPUtil.getNickName())
        }
    }

    fun updateNickName(nickName: String) {
        // An empty name returns quietly, with no request and no toast.
        if (TextUtils.isEmpty(nickName)) {
            return
        }
        val userId = SPUtil.getUserId()
        if (TextUtils.isEmpty(userId)) {
            return
        }
        // An empty stored avatar is sent as null rather than as an empty string.
        val avatar: String? = if (TextUtils.isEmpty(SPUtil.getAvatar())) {
            null
        } else {
            SPUtil.getAvatar()
        }
        // A stored id that is not a plain integer throws NumberFormatException here.
        val id = Integer.parseInt(userId)
        val bean = UpdateUserBean(id, nickName, avatar)
        HttpClient.BLUE_UP_API.updateUser(bean)
            .enqueue(object : NetCallback<SimpleResponse>() {
                override fun onResponse(
                    call: Call<SimpleResponse>,
                    response: Response<SimpleResponse>
                ) {
                    val activity = weakContext.get() ?: return
                    // A reply other than code 0 is a failure, and the nickname is not stored.
                    if (response.body()?.code != 0) return onFailure(call, Throwable(response.body()?.message))
                    SPUtil.saveNickName(nickName)
                    ToastUtil.show("修改完成", activity)
                    activity.finish()
                }

                override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                    val activity = weakContext.get() ?: return
                    ToastUtil.show("修改失败", activity)
                    // The screen closes even on failure, so trying again means opening it anew.
                    activity.finish()
                }
            })
    }

}
