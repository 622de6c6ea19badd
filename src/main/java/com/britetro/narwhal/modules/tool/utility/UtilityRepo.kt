/*
 * Parses utility.json from assets into a UtilityKit with Gson on the first read of data, then
 * reuses that result.
 */
package com.britetro.narwhal.modules.tool.utility

import com.britetro.narwhal.App
import com.google.gson.Gson

/**
 * 实用工具数据，读自 assets/utility/utility.json
 */
object UtilityRepo {
    val data: UtilityKit? by lazy {
        App.INSTANCE.assets.open("utility/utility.json").reader().use { Gson().fromJson(it, UtilityKit::class.java) }
    }
}
