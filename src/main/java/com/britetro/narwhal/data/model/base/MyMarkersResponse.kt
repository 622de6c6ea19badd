/*
 * The same envelope shape, but the marker list comes from the key "marker_created".
 */
package com.britetro.narwhal.data.model.base

import com.britetro.narwhal.data.model.marker.MarkerBean
import com.google.gson.annotations.SerializedName

data class MyMarkersResponse(
  var code: Int?,
  var msg: String?,
  @SerializedName("marker_created")
  var data: List<MarkerBean>?
)
