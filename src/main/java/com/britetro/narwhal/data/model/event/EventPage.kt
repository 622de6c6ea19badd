/*
 * Holds a single page size value for event paging.
 */
package com.britetro.narwhal.data.model.event

data class EventPage(val page_size: Int)
