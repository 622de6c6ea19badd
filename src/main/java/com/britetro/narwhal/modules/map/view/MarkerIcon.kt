/*
 * Holds one resized bitmap for each marker status, loaded once at construction and shared by every
 * lookup. Each icon is scaled to a 40dp square. getIcon selects the icon for a marker's current
 * status and gives null for PreCall, so callers must handle a missing icon. The separate getters
 * return the same cached instances.
 */
package com.britetro.narwhal.modules.map.view

import android.content.Context
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.britetro.narwhal.R
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.utils.ReflectUtil
import com.britetro.narwhal.utils.UIUtil

class MarkerIcon(context: Context) {

    /**
     * This must stay declared above the icon fields: property initializers run in order, and
     * loadIcon reads iconSize, which would still be 0 if declared later.
     */
    private var iconSize: Int = UIUtil.dp2px(context, 40f)

    private val Calling: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_calling)
    private val Doing: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_doing)
    private val Full: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_full)
    private val Done: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_done)
    private val Add: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_add)
    private val Dirty: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_dirty)
    private val Clean: BitmapDescriptor =
        loadIcon(R.drawable.map_activity_clean)

    fun getCalling(): BitmapDescriptor {
        return Calling
    }

    fun getDoing(): BitmapDescriptor {
        return Doing
    }

    fun getFull(): BitmapDescriptor {
        return Full
    }

    fun getDone(): BitmapDescriptor {
        return Done
    }

    fun getAdd(): BitmapDescriptor {
        return Add
    }

    fun getDirty(): BitmapDescriptor {
        return Dirty
    }
    
    fun getClean(): BitmapDescriptor {
        return Clean
    }

    /**
     * Decodes the drawable, then resizes it to iconSize by iconSize; on a density-2 screen that is
     * 80 by 80 pixels.
     */
    private fun loadIcon(iconRes: Int): BitmapDescriptor {
        return ReflectUtil.resizeBitmapDescriptor(
            BitmapDescriptorFactory.fromResource(
                iconRes
            ), iconSize, iconSize
        )
    }

    /**
     * PreCall has no icon and returns null; each other status returns its cached descriptor, never
     * a new one.
     */
    fun getIcon(data: MarkerBean): BitmapDescriptor? {
        return when (data.currentStatus()) {
            MarkerEventStatus.PreCall -> null
            MarkerEventStatus.Calling -> Calling
            MarkerEventStatus.InProcessing -> Doing
            MarkerEventStatus.Full -> Full
            MarkerEventStatus.Close -> Done
            MarkerEventStatus.New -> Add
            MarkerEventStatus.Uncleaned -> Dirty
            MarkerEventStatus.Finished -> Clean
        }
    }
}
