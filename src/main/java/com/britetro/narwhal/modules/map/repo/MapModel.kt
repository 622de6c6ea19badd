/*
 * Holds the mutable marker list that MapRepo refills on each search.
 */
package com.britetro.narwhal.modules.map.repo

import com.britetro.narwhal.data.model.marker.MarkerBean

class MapModel(val list: MutableList<MarkerBean> = mutableListOf())
