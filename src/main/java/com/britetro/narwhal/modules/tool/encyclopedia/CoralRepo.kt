package com.britetro.narwhal.modules.tool.encyclopedia

import com.britetro.narwhal.App
import com.google.gson.Gson

/**
 * 珊瑚百科数据：科、属、种，读自 assets/coral/coral.json
 */
object CoralRepo {
    var data: CoralFamily? = null
        private set

    /** Reads the data once, with the first family and its first genus chosen. */
    val initCoralFamily: CoralFamily?
        get() {
            if (data == null) {
                data = App.INSTANCE.assets.open("coral/coral.json").reader().use {
                    Gson().fromJson(it, CoralFamily::class.java)
                }
                data?.select(0)
                data?.selected()?.select(0)
            }
            return data
        }

    /** The species of the chosen genus. */
    val coralSpecies: CoralSpecies?
        get() = data?.selected()?.selected() as? CoralSpecies
}
