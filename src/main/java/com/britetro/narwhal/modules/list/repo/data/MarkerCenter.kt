/*
 * Pairs a map position with a span value, both fixed at construction.
 */
package com.britetro.narwhal.modules.list.repo.data

import com.amap.api.maps.model.LatLng

data class MarkerCenter(val latLng: LatLng, val span : Double)
