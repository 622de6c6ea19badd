/*
 * This envelope reads its marker list from the JSON key "markers", not "data".
 */
package com.britetro.narwhal.data.model.base

import com.britetro.narwhal.data.model.marker.MarkerBean
import com.google.gson.annotations.SerializedName

data class MarkersResponse(
  var code: Int?,
  var msg: String?,
  @SerializedName("markers")
  var data: List<MarkerBean>?
)
