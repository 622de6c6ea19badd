/*
 * Connects the map's MarkerView with the repositories and the shared subjects. Toolbar callbacks
 * switch the view's MapState. MarkerSubject posts open a create or edit flow depending on the
 * marker's status. MarkerCenterSubject posts of the map center query markers for that area, except
 * in Mark mode. Repository results return to the view as added markers and toasts, and successful
 * edits or deletes repost the center so the shown markers are fetched again. init must follow
 * construction, and onDestroy removes the two subject observers.
 */
package com.britetro.narwhal.modules.map.mvp

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.upgradeMarkerToPreCall
import com.britetro.narwhal.modules.base.EditSubject
import com.britetro.narwhal.modules.base.MarkerCenterSubject
import com.britetro.narwhal.modules.base.MarkerSubject
import com.britetro.narwhal.modules.list.repo.data.MarkerCenter
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.modules.map.repo.MapRepo
import com.britetro.narwhal.modules.map.view.MarkerView
import com.britetro.narwhal.utils.ToastUtil
import com.britetro.narwhal.view.activities.FullScreenEvent

class MarkerPresenter(
    val activity: AppCompatActivity,
    val markerView: MarkerView,
    val markModeView: View
): IMarkerViewDelegate {

    // 仓库
    private val mapRepo = MapRepo()
    /**
     * Handles the per-marker query, create, edit and delete requests, each reporting through a
     * success callback and an error callback.
     */
    private val markerRepo = MarkerRepo()

    // 进入/退出标注模式的按钮
    private var exitMarkMode: View = markModeView.findViewById(R.id.exitMarkMode)

    /**
     * Property initializers and init blocks run in source order, so exitMarkMode is already
     * assigned here; placing this block above that property would read it before assignment.
     */
    init {
        // 初始化进入/退出标注模式
        exitMarkMode.setOnClickListener {
            markerView.performClickMark()
        }
    }

    // 单条Marker编辑回调 {
    private val markerObserver: (MarkerBean) -> Unit = {
        when(it.currentStatus()) {
            // New opens the create flow; Uncleaned and Finished open the edit flow; any other
            // status is ignored.
            MarkerEventStatus.New ->{
                onNewMarker(it)
            }

            MarkerEventStatus.Uncleaned, MarkerEventStatus.Finished ->{
                onEditMarker(it)
            }

            else -> {}
        }
    }
    // } 单条Marker编辑回调

    // 位置变化对应的Marker请求 {
    private val onCameraChanged: (MarkerCenter) -> Unit = {
        when(markerView.mapState != MarkerView.MapState.Mark) {
            // In Mark mode center changes trigger no query, so the markers cleared on entering
            // Mark mode stay cleared until exitMarkMode reposts the center.
            true -> {
                markerRepo.queryMarkers(it) { markers ->
                    markerView.addMarkers(markers)
                }
            }
            else -> {}
        }
    }
    // } 位置变化对应的Marker请求


    /**
     * 创建点位标记
     */
    private fun onNewMarker(markerData: MarkerBean) {
        // 展示新建标记
        markerView.new(markerData) {
            // markerView.new shows the draft marker and passes back the filled-in bean `it` once
            // confirmed; on success the draft is removed and that bean is added again carrying the
            // id returned by the server.
            markerRepo.newMarker(it,
                { newMarker ->
                    ToastUtil.show("创建标记成功", activity)
                    markerView.clearMarker(markerData)

                    // addMarkers takes a list, so the single saved marker is wrapped in one.
                    val ls = mutableListOf<MarkerBean>()
                    // The saved marker takes the id the server gave it.
                    newMarker.let { realMarker ->
                        it.id = realMarker.id
                        ls.add(it)
                    }

                    markerView.addMarkers(ls)
                },
                { errMsg ->
                    ToastUtil.show(errMsg, activity)
                })
        }
    }


    /**
     * 编辑点位标记
     */
    private fun onEditMarker(markerData: MarkerBean) {
        // Three callbacks are passed: save, delete, and a third that posts the upgraded PreCall
        // bean back through MarkerSubject, so markerObserver routes it again by its new status.
        markerView.edit(markerData, { editedMarker ->
            markerRepo.editMarker(
                editedMarker,
                {
                    ToastUtil.show("修改成功", activity)
                    MarkerCenterSubject.repost()
                    // The id posted here comes from the original markerData, not from the edited
                    // bean.
                    EditSubject.post(markerData.id ?: "")
                },
                { errMsg ->
                    ToastUtil.show(errMsg, activity)
                }
            )
        }, { deleteMarker ->
            markerRepo.deleteMarker(
                deleteMarker,
                {
                    ToastUtil.show("删除成功", activity)
                    // A delete ends the same way as an edit: the markers are fetched again and the
                    // id is announced on EditSubject.
                    MarkerCenterSubject.repost()
                    EditSubject.post(markerData.id ?: "")
                },
                { errMsg ->
                    ToastUtil.show(errMsg, activity)
                }
            )
        }, {
            MarkerSubject.post(upgradeMarkerToPreCall(it))
        })
    }


    /**
     * 初始化地图数据
     */
    fun init(activity: AppCompatActivity) {
        // 绑定地图代理处理对象表达
        markerView.init(this, activity)

        // 绑定地图数据变动事件
        mapRepo.subscribeData<List<MarkerBean>>(MapRepo.DataSource.SEARCH) {
            // Search results are added whatever the MapState is, unlike center queries, which are
            // skipped in Mark mode.
            markerView.addMarkers(it)
        }

        // 绑定marker更新事件
        MarkerSubject.subscribe(markerObserver)

        // 绑定地图拖动事件
        MarkerCenterSubject.subscribe(onCameraChanged)
    }

    /**
     * The observers are stored as properties, so the same function references passed to subscribe
     * are passed here; a new lambda would not match them.
     */
    fun onDestroy() {
        MarkerSubject.unsubscribe(markerObserver)
        MarkerCenterSubject.unsubscribe(onCameraChanged)
    }

    /**
     * Any full-screen toggle, on or off, also returns the map to View mode.
     */
    override fun onFullScreen(isFullScreen: Boolean) {
        // 覆盖全屏
        FullScreenEvent.post(isFullScreen)

        // 将地图状态置为查看模式
        markerView.mapState = MarkerView.MapState.View
    }

    /**
     * A false flag, here and in onMeasure, leaves mapState unchanged; only onMark acts on both
     * values.
     */
    override fun onLocate(isLocate: Boolean) {
        if (isLocate) {
            // 执行重定位
            markerView.relocate()
            // 将当前地图模式置为定位模式
            markerView.mapState = MarkerView.MapState.Locate
        }
    }

    override fun onMeasure(isMeasure: Boolean) {
        if (isMeasure) {
            markerView.mapState = MarkerView.MapState.Measure
        }
    }

    override fun onMark(isMark: Boolean) {
        when (isMark) {
            true -> enterMarkMode()
            else -> exitMarkMode()
        }
    }

    /**
     * 进入标注模式
     */
    private fun enterMarkMode() {
        // Queried markers are cleared first, so the map shows only the markers placed in Mark
        // mode.
        markerView.clearMarkers()
        markModeView.visibility = View.VISIBLE
        markerView.mapState = MarkerView.MapState.Mark
    }

    /**
     * 退出标注模式
     */
    private fun exitMarkMode() {
        markModeView.visibility = View.GONE
        // View is restored before the repost because onCameraChanged ignores centers while the map
        // is in Mark mode.
        markerView.mapState = MarkerView.MapState.View

        // 重新发送地图中心点，触发一次Marker请求
        MarkerCenterSubject.repost()
    }
}
