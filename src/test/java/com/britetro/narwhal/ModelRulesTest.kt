/*
 * Checks the model rules as plain JUnit tests, with no Robolectric runner: how MarkerBean and
 * EventBean map status codes to MarkerEventStatus, how isCreator treats null ids, how
 * convertToEventList flattens markers, and how FormatUtil formats countdowns and coordinates. The
 * companion switches the JVM default locale to Germany once for the whole class and restores the
 * saved one afterwards, so every formatting call here runs with a comma as decimal separator.
 */
package com.britetro.narwhal

import com.britetro.narwhal.data.model.event.EventBean
import com.britetro.narwhal.data.model.marker.MarkerBean
import com.britetro.narwhal.data.model.marker.convertToEventList
import com.britetro.narwhal.modules.list.repo.data.MarkerEventStatus
import com.britetro.narwhal.utils.FormatUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.util.Date
import java.util.Locale

/** The status and creator rules that the map, the lists and the sheets rest on. */
class ModelRulesTest {
    /** A phone set to German, which writes decimals with a comma. */
    companion object {
        /**
         * Stored when the class is first initialised, before german() runs, so restore() gets back
         * the locale the JVM started with.
         */
        private val locale = Locale.getDefault()

        /**
         * Locale.setDefault is JVM-wide, so it affects every test in this class, not only the
         * formatting ones.
         */
        @JvmStatic @BeforeClass
        fun german() = Locale.setDefault(Locale.GERMANY)

        /**
         * Runs after the last test so later test classes in the same JVM do not inherit the German
         * locale.
         */
        @JvmStatic @AfterClass
        fun restore() = Locale.setDefault(locale)
    }

    /**
     * Sets only name and status; every other constructor argument keeps its default.
     */
    private fun event(status: Int?, name: String = "e") = EventBean(event_name = name, event_status = status)

    @Test
    fun markerStatusFollowsItsOpenEventElseItsOwnCode() {
        // The marker's own code is 0, yet an event with code 2 decides the result.
        assertEquals(MarkerEventStatus.Calling, MarkerBean(status = 0, events = arrayListOf(event(2))).currentStatus())
        // The code-5 event comes first but is passed over, and the code-4 event decides.
        assertEquals(MarkerEventStatus.InProcessing, MarkerBean(status = 0, events = arrayListOf(event(5), event(4))).currentStatus())
        // With only a code-5 event, the marker's own code 0 decides, giving Uncleaned.
        assertEquals(MarkerEventStatus.Uncleaned, MarkerBean(status = 0, events = arrayListOf(event(5))).currentStatus())
        // With no events at all, codes 1, 6 and 9 give Finished, PreCall and New.
        assertEquals(MarkerEventStatus.Finished, MarkerBean(status = 1).currentStatus())
        assertEquals(MarkerEventStatus.PreCall, MarkerBean(status = 6).currentStatus())
        assertEquals(MarkerEventStatus.New, MarkerBean(status = 9).currentStatus())
    }

    @Test
    fun eventStatusUsesTheCodesItIsSentWith() {
        assertEquals(MarkerEventStatus.Calling, event(MarkerEventStatus.Calling.toInt()).currentStatus())
        assertEquals(MarkerEventStatus.Full, event(3).currentStatus())
        assertEquals(MarkerEventStatus.Close, event(5).currentStatus())
        // A null event status counts as Calling.
        assertEquals(MarkerEventStatus.Calling, event(null).currentStatus())
        // changeToFull overrides a stored code 2.
        assertEquals(MarkerEventStatus.Full, event(2).apply { changeToFull() }.currentStatus())
    }

    @Test
    fun aMissingCreatorNeverMatches() {
        assertTrue(MarkerBean(creator_id = "7").isCreator("7"))
        // Two null ids are not taken as a match, on either bean.
        assertFalse(MarkerBean(creator_id = null).isCreator(null))
        assertFalse(EventBean(creator_id = null).isCreator(null))
        assertFalse(EventBean(creator_id = "7").isCreator("8"))
    }

    @Test
    fun eventListFlattensMarkersInOrderSkippingThoseWithout() {
        // A null list gives an empty result rather than an exception.
        assertTrue(convertToEventList(null).isEmpty())
        val list = convertToEventList(listOf(
            MarkerBean(events = arrayListOf(event(2, "a"), event(3, "b"))), MarkerBean(events = null), MarkerBean(events = arrayListOf(event(2, "c")))
        ))
        assertEquals(listOf("a", "b", "c"), list.map { it.event_name })
    }

    @Test
    fun countDownGivesWholeDaysAndHoursToTheStart() {
        // Three days ahead, less the time that passes before countDown reads the clock, is just
        // under 72 hours, so the expected whole-day count is 2.
        val inThreeDays = FormatUtil.formatDate(Date(System.currentTimeMillis() + 3 * 86400000L))
        val left = EventBean(event_start_time = inThreeDays).countDown()
        assertTrue(left, left.startsWith("2天") && left.endsWith("时"))
        // A start date in the past gives a negative count.
        assertTrue(EventBean(event_start_time = "2000-01-01").countDown().startsWith("-"))
    }

    @Test
    fun coordinatesKeepThreeDecimalsInAnyLocale() {
        // The delta of 0.0 demands exactly 31.236, so the rounding must not be thrown off by the
        // German comma.
        assertEquals(31.236, FormatUtil.formatLatLon("31.235934"), 0.0)
    }
}
