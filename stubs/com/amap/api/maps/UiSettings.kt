// Stand-in for AMap's map SDK: the map's own controls (kept, not drawn).
package com.amap.api.maps

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true
}
