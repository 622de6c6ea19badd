/*
 * Shows the user's profile screen and wires each row to a list fetched from MineRepo, a web page,
 * or another activity. onViewCreated must call setupView before initListener, because the
 * listeners are attached to lateinit views that setupView binds. onResume re-reads the stored
 * avatar and nickname every time the screen returns, so changes made in ModifyNameActivity or
 * UpdateAvatarActivity appear without rebuilding the view. Repository results arrive through a
 * success callback and a failure callback. An empty result shows a toast instead of opening
 * MyMarkers or MyEvents.
 */
package com.britetro.narwhal.view.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.modules.mine.mvp.MineRepo
import com.britetro.narwhal.modules.mine.view.MyEvents
import com.britetro.narwhal.modules.mine.view.MyMarkers
import com.britetro.narwhal.utils.SPUtil
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.utils.UIUtil
import com.britetro.narwhal.view.activities.LoginActivity
import com.britetro.narwhal.view.activities.ModifyNameActivity
import com.britetro.narwhal.view.activities.UnRegisterActivity
import com.britetro.narwhal.view.activities.UpdateAvatarActivity
import com.britetro.narwhal.view.activities.WebViewActivity
import com.britetro.narwhal.view.custom.MineItemView

class MineFragment : BaseFragment(R.layout.view_profile) {
    private lateinit var mItemMarkView: MineItemView
    private lateinit var mItemPublishView: MineItemView
    private lateinit var mItemParticipateView: MineItemView
    private lateinit var mItemClearView: MineItemView
    private lateinit var mItemAboutView: MineItemView
    private lateinit var mLoginOutView: TextView
    private lateinit var mModifyName: LinearLayout
    /**
     * A single repository instance serves all three list rows: markers, created events and applied
     * events.
     */
    private val repo = MineRepo()
    private lateinit var mTvPhone: TextView
    private lateinit var mItemUser: MineItemView
    private lateinit var mItemPrivacy: MineItemView
    private lateinit var mItemUnRegister: MineItemView
    private lateinit var mImageAvatar: ImageView
    /**
     * These three pages open through openWebViewFromUrl, each paired with its own title.
     */
    val privacyUrl = "https://app.sample-host.example/privacy_agreement"
    val userUrl = "https://app.sample-host.example/user_agreement"
    val aboutUs = "https://app.sample-host.example/"

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        initListener()
    }

    fun setupView(view: View) {
        mTvPhone = view.findViewById(R.id.tv_phone)
        // The masked mobile number is only the starting text. onResume runs after onViewCreated
        // and replaces it with the nickname whenever one is stored.
        mTvPhone.text = UIUtil.getMaskPhone(SPUtil.getMobile())
        mItemMarkView = view.findViewById(R.id.item_mark)
        mItemPublishView = view.findViewById(R.id.item_publish)
        mItemParticipateView = view.findViewById(R.id.item_participate)
        mItemClearView = view.findViewById(R.id.item_clear)
        mItemAboutView = view.findViewById(R.id.item_about)
        mLoginOutView = view.findViewById(R.id.tv_logout)
        mModifyName = view.findViewById(R.id.ll_modify_name)
        mItemUser = view.findViewById(R.id.item_user)
        mItemPrivacy = view.findViewById(R.id.item_privacy)
        mItemUnRegister = view.findViewById(R.id.item_unregister)
        mImageAvatar = view.findViewById(R.id.image_header)
    }

    override fun onResume() {
        super.onResume()
        // The avatar is stored as a numeric string. For example, "0", "1" and "2" select the first
        // three default headers, while any other number, such as "7", falls through to the fourth.
        // An empty or null value leaves the image as the layout set it.
        val avatar = SPUtil.getAvatar()
        if (!TextUtils.isEmpty(avatar)) {
            when (avatar!!.toInt()) {
                0 -> mImageAvatar.setImageResource(R.drawable.default_header1)
                1 -> mImageAvatar.setImageResource(R.drawable.default_header2)
                2 -> mImageAvatar.setImageResource(R.drawable.default_header3)
                else -> mImageAvatar.setImageResource(R.drawable.default_header4)
            }
        }
        val nickName = SPUtil.getNickName()
        // The nickname, when present, takes the place of the masked phone in the same TextView.
        if (!TextUtils.isEmpty(nickName)) {
            mTvPhone.text = nickName
        }
    }

    fun initListener() {
        mModifyName.setOnClickListener {
            val intent = Intent(requireContext(), ModifyNameActivity::class.java)
            activity?.startActivity(intent)
        }
        mImageAvatar.setOnClickListener {
            val intent = Intent(requireContext(), UpdateAvatarActivity::class.java)
            activity?.startActivity(intent)
        }
        mItemMarkView.setOnClickListener {
            // The first lambda receives the list and the second handles failure. isNullOrEmpty
            // treats null and an empty list alike, and return@queryCreatedMarkers leaves only this
            // lambda, not the click listener.
            repo.queryCreatedMarkers({
                if (it.isNullOrEmpty()) {
                    ToastUtil.show("你还没有创建标记点", requireContext())
                    return@queryCreatedMarkers
                }
                // The host activity must be an AppCompatActivity for this cast to succeed.
                MyMarkers().show(it, requireActivity() as AppCompatActivity)
            }, {
                ToastUtil.show("出错了，请稍后重试～", requireContext())
            })
        }
        mItemPublishView.setOnClickListener {
            // This follows the same empty-check pattern as markers. The title string passed to
            // MyEvents is the only thing that tells this list apart from the applied-events list
            // below.
            repo.queryCreatedEvents({
                if (it.isNullOrEmpty()) {
                    ToastUtil.show("你还没有创建活动", requireContext())
                    return@queryCreatedEvents
                }
                MyEvents("我发起的活动").show(it, requireActivity() as AppCompatActivity)
            }, {
                ToastUtil.show("出错了，请稍后重试～", requireContext())
            })
        }
        mItemParticipateView.setOnClickListener {
            // The same flow applies here, using applied events and their own toast and title.
            repo.queryAppliedEvents({
                if (it.isNullOrEmpty()) {
                    ToastUtil.show("你还没有参与活动", requireContext())
                    return@queryAppliedEvents
                }
                MyEvents("我参与的活动").show(it, requireActivity() as AppCompatActivity)
            }, {
                ToastUtil.show("出错了，请稍后重试～", requireContext())
            })
        }
        mItemClearView.setOnClickListener {
            ToastUtil.show("清除缓存", requireContext())
        }
        mItemAboutView.setOnClickListener {
            this.openWebViewFromUrl(aboutUs, "关于我们")
        }
        mLoginOutView.setOnClickListener {
            // The stored user fields are overwritten before LoginActivity starts. The host
            // activity is then finished, so pressing back cannot return to this profile.
            SPUtil.saveUser("", "", "")
            startActivity(Intent(activity, LoginActivity::class.java))
            activity?.finish()
        }
        mItemUser.setOnClickListener {
            this.openWebViewFromUrl(userUrl, "用户服务协议")
        }
        mItemPrivacy.setOnClickListener {
            this.openWebViewFromUrl(privacyUrl, "隐私政策")
        }
        mItemUnRegister.setOnClickListener {
            this.openUnRegisterActivity()
        }
        mItemAboutView.setItemCount("V1.0")
    }

    fun openWebViewFromUrl(url: String, title: String) {
        // The url and title travel as string extras under the keys "url" and "title". activity?.
        // skips the launch if the fragment is no longer attached.
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        activity?.startActivity(intent)
    }

    fun openUnRegisterActivity() {
        // The launch is skipped, just as in openWebViewFromUrl, when the fragment has no activity.
        val intent = Intent(context, UnRegisterActivity::class.java)
        activity?.startActivity(intent)
    }
}
