/*
 * Checks that the wheel layout holds each number 1..n exactly once, and that tap hit-testing
 * reverses the rotation the wheel is drawn with. For three wheel sizes, each cell's centroid is
 * rotated by 37° about a screen center, the same way drawing would place it. `findTappedCell` must
 * then map that point back to the same cell. A point 400 px below the center lies outside the
 * radius of 300 and must hit nothing.
 */
package com.example.game

import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class WheelGeometryTest {

    @Test
    fun layoutHoldsEachNumberOnceAndTapsFindTheirCellAtAnyAngle() {
        for (n in listOf(10, 42, 120)) {
            // A fixed seed makes the layout the same on every run.
            val cells = WheelGeometry.generateWheel(n, 300f, seedRandom = 7L)
            assertEquals((1..n).toList(), cells.map { it.number }.sorted())

            val center = Offset(400f, 400f)
            val angle = 37f
            val rad = Math.toRadians(angle.toDouble())
            for (cell in cells) {
                val c = cell.centroid
                // Standard 2D rotation of the centroid by the angle, then a shift to the center,
                // gives the cell's drawn position.
                val onScreen = center + Offset(
                    (c.x * cos(rad) - c.y * sin(rad)).toFloat(),
                    (c.x * sin(rad) + c.y * cos(rad)).toFloat()
                )
                // A scale of 1 means layout units and pixels are the same.
                val hit = WheelGeometry.findTappedCell(onScreen, center, 300f, 1f, angle, cells)
                assertEquals("n=$n number ${cell.number}", cell.id, hit?.id)
            }
            // The point is 400 px from the center, beyond the wheel's radius of 300.
            assertNull(WheelGeometry.findTappedCell(Offset(400f, 800f), center, 300f, 1f, angle, cells))
        }
    }
}
