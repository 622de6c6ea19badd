/*
 * Marker-side delegate that adds nothing beyond the map toolbar callbacks.
 */
package com.britetro.narwhal.modules.map.mvp

import com.britetro.narwhal.modules.map.view.widgets.MapToolbar

interface IMarkerViewDelegate: MapToolbar.IMapToolbarDelegate
