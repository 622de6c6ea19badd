/*
 * Message carried by LayoutSwitchEventSource, naming the layout, list or grid, to switch to.
 */
package com.britetro.narwhal.modules.tool.base

data class LayoutEvent(val type: LayoutType)
