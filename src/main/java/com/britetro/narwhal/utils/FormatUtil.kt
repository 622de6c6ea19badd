/*
 * Converts strings to numbers and dates for display and storage. Numeric parsers turn null into
 * zero, and most of them also turn bad text into zero. Dates use one shared yyyy-MM-dd formatter.
 */
package com.britetro.narwhal.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FormatUtil {

    // A decimal point in every locale, so the text parses back with toDouble.
    private val formatterLatLon = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US))

    /**
     * It is a shared, replaceable formatter; formatDate and parseDate both use whatever it holds
     * now.
     */
    var formatterDate: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    fun formatLatLon(latLon: String?): Double {
        // Rounds to at most three decimals; for example "31.23456" formats to "31.235" and returns
        // 31.235. A null input gives 0.0.
        return formatterLatLon.format(latLon?.toDouble() ?: 0.0).toDouble()
    }

    /**
     * Null or non-numeric text both give 0.0.
     */
    fun formatDepth(depth: String?): Double {
        var formatDepth = 0.0
        try {
            formatDepth = depth?.toDouble() ?: 0.0
        } catch (e: NumberFormatException) {
        }
        return formatDepth
    }

    fun formatDate(date: Date): String {
        return formatterDate.format(date)

    }

    fun parseDate(ds: String): Date {
        // Text that fails to parse gives the current time instead of throwing.
        return try {
            formatterDate.parse(ds)!!
        } catch (e: Exception) {
            Date()
        }
    }

    fun tomorrow(date: Date): Date {
        // Adds one calendar day in the default time zone, so the month and year roll over as
        // needed.
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DATE, 1)
        return calendar.time
    }

    fun formatInt(s: String?): Int {
        return try {
            s?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            0
        }
    }

}
