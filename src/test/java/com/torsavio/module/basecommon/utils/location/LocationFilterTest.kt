package com.torsavio.module.basecommon.utils.location

import com.bralevex.library.location.common.entity.VenusLocation
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fixes on the equator's meridian: [meters] north of 0,0 at [sec] seconds. */
@RunWith(RobolectricTestRunner::class)
class LocationFilterTest {

    /** The filter is a process-wide object; each case starts it afresh as at process start. */
    @Before
    fun reset() {
        // Static fields, so the receiver is null; the names must match the filter's own fields, or
        // every case fails here before it runs.
        LocationFilter::class.java.getDeclaredField("isFirst").apply { isAccessible = true }.setBoolean(null, true)
        for (name in listOf("recentLocations", "candidateLocations")) {
            (LocationFilter::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as ArrayList<*>).clear()
        }
    }

    /**
     * 110,574 m is one degree of latitude at the equator, so 100 m is about 0.000904°. Fix times
     * are in milliseconds.
     */
    private fun at(meters: Int, sec: Int, accuracy: Float = 10f) = LocationFilter.scoreLocation(
        VenusLocation(latitude = meters / 110_574.0, locationTime = sec * 1000L, accuracy = accuracy)
    )

    @Test
    fun firstFixPassesThenSpeedBandsScoreAgainstIt() {
        // metres covered in 10 s -> score: 10, 22.5, 27.5, 32.5, 37.5 and 50 m/s
        for ((meters, score) in listOf(100 to 100, 225 to 90, 275 to 70, 325 to 50, 375 to 30, 500 to 10)) {
            // @Before runs once per test, so each band clears the filter itself.
            reset()
            assertEquals(1, at(0, 0))
            assertEquals("$meters m in 10 s", score, at(meters, 10))
        }
    }

    @Test
    fun recentPointsWeighOneThenPointEight() {
        at(0, 0)
        at(100, 10)
        // 32.5 m/s from the first point (50) weighs 1, 55 m/s from the second (10) weighs 0.8
        assertEquals(32, at(650, 20))
    }

    @Test
    fun fiveAgreeingCandidatesReplaceAShortRecentList() {
        at(0, 0)
        // 100 m in 10 s is 10 m/s, the top band.
        assertEquals(100, at(100, 10))
        // a jump of 5 km: scored against the recent points while the candidates gather
        for (i in 0..4) assertEquals(10, at(5000 + i * 100, 20 + i * 10))
        // Five candidates have gathered and replaced the two-point recent list. 5400 to 5500 m in
        // 10 s is 10 m/s again.
        assertEquals(100, at(5500, 70))
        assertEquals(100, at(5600, 80))
    }

    @Test
    fun withBothListsFullTheMoreAccurateOneWins() {
        // Recent accuracy, candidate accuracy, then the scores of the two fixes after the fifth
        // candidate.
        for ((recentAccuracy, candidateAccuracy, scores) in listOf(Triple(5f, 30f, listOf(10, 16)), Triple(30f, 5f, listOf(100, 100)))) {
            reset()
            for (i in 0..4) at(i * 100, i * 10, recentAccuracy)
            for (i in 0..4) assertEquals(10, at(5000 + i * 100, 50 + i * 10, candidateAccuracy))
            assertEquals(scores[0], at(5500, 100, candidateAccuracy))
            // kept recent list (its oldest point gives way to 5500): the next jumped fix still
            // fails; promoted candidates: it passes
            assertEquals(scores[1], at(5600, 110, candidateAccuracy))
        }
    }

    @Test
    fun speedIsTakenFromTheNewestFivePointsAndAFixInTheSameSecondFromOneSecond() {
        for (i in 0..9) at(i * 100, i * 10)
        // 200 m/s from the newest five; from the first five (29 to 42 m/s) it would pass
        assertEquals(10, at(2900, 100))
        reset()
        at(0, 0)
        // Zero seconds apart counts as one second, so 10 m is 10 m/s and passes.
        assertEquals(100, at(10, 0))
    }
}
