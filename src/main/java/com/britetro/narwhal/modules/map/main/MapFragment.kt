/*
 * Hosts the map screen: once the view exists it creates the MapView's map, then builds two
 * view/presenter pairs, one for markers and one for the event list, each tied to the host
 * activity. The resume, pause, save-state and view-destroy callbacks are passed on to the MapView
 * so the map follows the fragment's lifecycle. The fragment's own onDestroy detaches both
 * presenters. The first resume of each fragment instance also schedules MapHelper.launch one
 * second later.
 */
package com.britetro.narwhal.modules.map.main

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.maps.MapView
import com.britetro.narwhal.R
import com.britetro.narwhal.modules.base.BaseFragment
import com.britetro.narwhal.modules.list.mvp.ListPresenter
import com.britetro.narwhal.modules.list.view.EventView
import com.britetro.narwhal.modules.map.mvp.MarkerPresenter
import com.britetro.narwhal.modules.map.view.MapHelper
import com.britetro.narwhal.modules.map.view.MarkerView
import com.britetro.narwhal.modules.map.view.widgets.MapToolbar

class MapFragment: BaseFragment(R.layout.fragment_map) {

    /**
     * Set only in onViewCreated; onDestroy reads the presenters, so it depends on onViewCreated
     * having run for this instance.
     */
    private lateinit var markerView: MarkerView
    private lateinit var markerPresenter: MarkerPresenter

    private lateinit var eventView: EventView
    private lateinit var listPresenter: ListPresenter

    /**
     * Fragment 每次生命周期中都会触发 onResume，所以只在首次加载时执行启动逻辑
     */
    private var isFirstLaunch = true


    /**
     * The MapView is created before its map object is handed to MarkerView, and each presenter is
     * built after its view because it takes that view in its constructor.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // required ： 调用mMapView.onCreat(savedInstanceState)创建地图
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

        // 绘制地图上的标记点
        markerView = MarkerView(requireActivity() as AppCompatActivity,
            requireView().findViewById<MapView>(R.id.mapView).map,
            requireView().findViewById<MapToolbar>(R.id.mapToolbar)
        )
        markerPresenter = MarkerPresenter(
            requireActivity() as AppCompatActivity,
            markerView,
            requireView().findViewById(R.id.markToastContainer)
        )
        // Construction only wires the exit button; init is the step that binds the presenter as
        // the view's delegate and subscribes it to the shared subjects.
        markerPresenter.init(requireActivity() as AppCompatActivity)

        // 根据数据集，绘制条目列表
        eventView = EventView()
        listPresenter = ListPresenter(requireActivity() as AppCompatActivity, eventView)
        listPresenter.init(requireActivity() as AppCompatActivity)
    }


    override fun onResume() {
        super.onResume()
        // The flag is a plain field starting at true, so a resume after returning from the
        // background skips this block, while a newly created fragment instance schedules the
        // launch again.
        if (isFirstLaunch) {
            isFirstLaunch = false
            // Posted to the view's handler, so MapHelper.launch runs on the main thread about 1000
            // ms after the first resume.
            view?.postDelayed({
                MapHelper.launch()
            }, 1000)
        }
         // required ： 在activity执行onResume时执行mMapView.onResume ()，管理生命周期
        view?.findViewById<MapView>(R.id.mapView)?.onResume()
    }


    override fun onPause() {
        super.onPause()
        // 在activity执行onPause时执行mMapView.onPause ()，管理生命周期
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
    }


    override fun onDestroyView() {
        // 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图; done here, while the fragment
        // still has its view, which is gone by onDestroy.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes the presenters' observers from the shared subjects so later posts no longer
        // reach these views.
        markerPresenter.onDestroy()
        listPresenter.onDestroy()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // The same Bundle comes back as savedInstanceState and is passed to MapView.onCreate in
        // onViewCreated, which lets the map restore its state.
        super.onSaveInstanceState(outState)
        // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }


}
