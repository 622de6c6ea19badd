/*
 * Request body for marker add, edit and delete, built by convertToData.
 */
package com.britetro.narwhal.data.model.marker

class MarkerData(val id: String? = "", val name: String? = "",
                 val lon: Double? = 0.0, val lat: Double? = 0.0,
                 val status: Int? = -1, val pollutant_depth: Double? = 0.0)
