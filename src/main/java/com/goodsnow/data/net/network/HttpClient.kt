package com.goodsnow.data.net.network

import android.os.Handler
import android.os.Looper
import com.britetro.narwhal.App
import com.britetro.narwhal.R
import com.britetro.narwhal.data.net.api.BlueUpApi
import com.britetro.narwhal.data.net.api.EventApi
import com.britetro.narwhal.data.net.api.ListApi
import com.britetro.narwhal.data.net.api.MarkerApi
import com.britetro.narwhal.utils.SPUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's APIs. The address is the base_url resource, unless a run or a test names another
 * in the system property narwhal.base_url; the stored token goes with every request.
 */
object HttpClient {
    private var retrofit: Retrofit? = null

    private fun retrofit(): Retrofit {
        val baseUrl = System.getProperty("narwhal.base_url") ?: App.INSTANCE.getString(R.string.base_url)
        retrofit?.takeIf { it.baseUrl().toString() == baseUrl }?.let { return it }
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("token", SPUtil.getToken() ?: "").build())
        }.build()
        // Replies are handed to the main thread, on any JVM, as Retrofit does on a phone.
        val mainThread = Handler(Looper.getMainLooper())
        return Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor { mainThread.post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build().also { retrofit = it }
    }

    val BLUE_UP_API: BlueUpApi get() = retrofit().create(BlueUpApi::class.java)
    val listApi: ListApi get() = retrofit().create(ListApi::class.java)
    val eventApi: EventApi get() = retrofit().create(EventApi::class.java)
    val markerApi: MarkerApi get() = retrofit().create(MarkerApi::class.java)
}
