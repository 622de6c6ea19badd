/*
 * Supplies map data through one RxJava PublishSubject keyed by DataSource: search fills the shared
 * MapModel list and publishes it, and subscribeData filters the stream for one source and delivers
 * on the Android main thread. A PublishSubject does not replay, so a subscriber must be attached
 * before search runs to see its result, and dispose completes the stream for every subscriber. Two
 * private helpers chain AMap lookups: first reverse geocoding a marker's position to an address,
 * then a live-weather search for that address's city.
 */
package com.britetro.narwhal.modules.map.repo

import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.britetro.narwhal.App
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class MapRepo {

    enum class DataSource {
        SEARCH,
    }

    enum class DataError {
        None,
    }

    private var model : MapModel = MapModel()

    private val dataSubject: PublishSubject<Pair<DataSource, Any?>> =
        PublishSubject.create<Pair<DataSource, Any?>>() // 注意Releasable
    fun dispose() {
        dataSubject.onComplete()
    }

    fun <T> subscribeData(source: DataSource, onChanged: ((T?) -> Unit)): Disposable {
        return dataSubject.filter { it.first == source }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // T is erased, so the as? cast performs no check; a wrong T only fails with
                // ClassCastException where the caller uses the value, and null arrives only when
                // the published value was null.
                @Suppress("UNCHECKED_CAST")
                onChanged.invoke(it.second as? T)
            }
    }

    fun search() {
        // Six fixed markers, each with a different MarkerEventStatus, spread over latitude 30.85
        // to 31.85 and longitude 121.4 to 122.6.
        val list = mutableListOf<MarkerBean>()
        list.add(
            MarkerBean(
                latitude = 31.2, longitude = 121.47, status = MarkerEventStatus.Calling.toInt()
            )
        )
        list.add(
            MarkerBean(
                latitude = 31.15, longitude = 121.73, status = MarkerEventStatus.InProcessing.toInt()
            )
        )
        list.add(
            MarkerBean(
                latitude = 30.95, longitude = 121.69, status = MarkerEventStatus.Full.toInt()
            )
        )
        list.add(
            MarkerBean(
                latitude = 30.85, longitude = 121.4, status = MarkerEventStatus.Close.toInt()
            )
        )
        list.add(
            MarkerBean(
                latitude = 30.85, longitude = 122.6, status = MarkerEventStatus.Uncleaned.toInt()
            )
        )
        list.add(
            MarkerBean(
                latitude = 31.85, longitude = 122.4, status = MarkerEventStatus.Finished.toInt()
            )
        )

        // Clearing and refilling keeps the same list object, and that object itself is published,
        // so a subscriber holding an earlier result sees it change on the next search.
        model.list.clear()
        model.list.addAll(list)

        dataSubject.onNext(Pair(DataSource.SEARCH, model.list))
    }

    private fun requestAddress(
        marker: Marker, onAddress: ((RegeocodeResult?) -> Unit)? = null
    ) {
        (GeocodeSearch(App.INSTANCE)).run {
            setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                // rCode is ignored, and whatever result the SDK passes, possibly null, goes
                // straight to onAddress.
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    onAddress?.invoke(result)
                }

                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                    // nothing to do
                }
            })
            // Searches within radius 200 around the marker, with its coordinates given in the
            // autonavi system.
            getFromLocationAsyn(
                RegeocodeQuery(
                    LatLonPoint(marker.position.latitude, marker.position.longitude), 200F, "autonavi"
                )
            )
        }
    }

    private fun requestWeather(
        result: RegeocodeResult?, onWeather: ((LocalWeatherLiveResult?) -> Unit)? = null
    ) {
        // Without a result or an address, nothing is searched and onWeather is never called.
        result?.regeocodeAddress?.let {
            (WeatherSearch(App.INSTANCE)).run {
                // The query is set before searchWeatherAsyn, which starts the request with it.
                query = (WeatherSearchQuery(it.city, WeatherSearchQuery.WEATHER_TYPE_LIVE))
                setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
                    override fun onWeatherLiveSearched(
                        weatherLiveResult: LocalWeatherLiveResult?, rCode: Int
                    ) {
                        onWeather?.invoke(weatherLiveResult)
                    }

                    override fun onWeatherForecastSearched(
                        forecastResult: LocalWeatherForecastResult?, rCode: Int
                    ) {
                        // nothing to do
                    }
                })
                searchWeatherAsyn()
            }
        }
    }
}
