package com.example.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * WheelGeometry — Utility to generate the geometric sectors of a circular
 * Bingo wheel, with ring layouts based on board size, and to hit-test taps
 * against a rotated and scaled wheel.
 */
object WheelGeometry {

    /**
     * Returns how many cells each concentric ring holds, from the center outwards.
     * The counts add up to totalNumbers.
     */
    private fun computeRingCounts(totalNumbers: Int): List<Int> {
        // Presets for common board sizes
        when (totalNumbers) {
            5 -> return listOf(1, 4)
            10 -> return listOf(1, 9)
            15 -> return listOf(1, 5, 9)
            20 -> return listOf(1, 7, 12)
            25 -> return listOf(1, 8, 16)
            30 -> return listOf(2, 6, 10, 12)
            35 -> return listOf(2, 6, 11, 16)
            40 -> return listOf(2, 6, 12, 20)
            45 -> return listOf(2, 6, 13, 24)
            50 -> return listOf(2, 6, 10, 14, 18)
            55 -> return listOf(2, 6, 11, 16, 20)
            60 -> return listOf(2, 6, 10, 18, 24)
            65 -> return listOf(2, 6, 12, 20, 25)
            70 -> return listOf(2, 6, 12, 22, 28)
            75 -> return listOf(2, 6, 12, 25, 30)
            80 -> return listOf(2, 6, 12, 16, 20, 24)
            85 -> return listOf(2, 6, 12, 18, 22, 25)
            90 -> return listOf(2, 6, 12, 18, 24, 28)
            95 -> return listOf(2, 6, 12, 18, 26, 31)
            100 -> return listOf(2, 6, 12, 18, 28, 34)
        }

        // Fall-back mathematical distribution based on density requirements
        return when {
            totalNumbers <= 8 -> {
                listOf(1, totalNumbers - 1)
            }
            totalNumbers <= 16 -> {
                listOf(1, 5, totalNumbers - 6)
            }
            totalNumbers <= 25 -> {
                // For 22 cells: c1 = 7, giving 1, 7, 14.
                val c1 = totalNumbers / 3
                listOf(1, c1, totalNumbers - 1 - c1)
            }
            totalNumbers <= 100 -> {
                // For 42 cells: c2 = 6, c3 = 14, c4 = 42 - 2 - 6 - 14 = 20.
                val c2 = (totalNumbers * 0.16f).toInt().coerceAtLeast(4)
                val c3 = (totalNumbers * 0.34f).toInt().coerceAtLeast(8)
                val c4 = totalNumbers - 2 - c2 - c3
                listOf(2, c2, c3, c4)
            }
            else -> {
                // Larger boards: the number of rings grows with the board size
                val rings = when {
                    totalNumbers <= 115 -> 6
                    totalNumbers <= 150 -> 7
                    totalNumbers <= 190 -> 8
                    else -> 9
                }
                
                // Distribute cells smoothly, putting more in outer rings
                val ratios = (0 until rings).map { it * 2 + 1 }
                val totalRatio = ratios.sum().toFloat()
                val cellCounts = ratios.map { ratio ->
                    val percent = ratio.toFloat() / totalRatio
                    (totalNumbers * percent).toInt().coerceAtLeast(if (ratio == 1) 2 else 6)
                }.toMutableList()
                
                // Adjust cellCounts to exactly match totalNumbers
                var diff = totalNumbers - cellCounts.sum()
                var i = rings - 1
                while (diff != 0) {
                    if (diff > 0) {
                        cellCounts[i] += 1
                        diff--
                    } else if (cellCounts[i] > 6) {
                        cellCounts[i] -= 1
                        diff++
                    }
                    // Next ring, walk inwards; wrap back to the outermost ring (the innermost ring is never adjusted)
                    if (i > 1) i-- else i = rings - 1
                }
                
                cellCounts
            }
        }
    }

    /**
     * Generates the complete list of arc-sector wheel cells at a specified base radius.
     * Creates concentric sector paths with inner and outer radii and centroid locations.
     */
    fun generateWheel(
        totalNumbers: Int,
        radius: Float,
        seedRandom: Long = System.currentTimeMillis()
    ): List<WheelCell> {
        // The same seed always gives the same shuffle, so a wheel can be reproduced.
        val random = Random(seedRandom)
        val ringCounts = computeRingCounts(totalNumbers)
        
        // Shuffle the list of numbers 1..totalNumbers using the seed for variety
        val numbersPool = (1..totalNumbers).shuffled(random)
        
        // Ring counts must sum to totalNumbers, because numbersPool is indexed by globalCellIndex;
        // each number then appears exactly once.
        val cells = mutableListOf<WheelCell>()
        var globalCellIndex = 0
        
        val rBoundaries = mutableListOf<Float>()
        rBoundaries.add(0f) // Wheel Center is radius 0
        
        var runningTotal = 0
        for (count in ringCounts) {
            runningTotal += count
            // Equal-area radial ring distribution
            val outerR = sqrt(runningTotal.toFloat() / totalNumbers.toFloat()) * radius
            rBoundaries.add(outerR)
        }
        
        // Gap between cells, proportional to the radius and clamped to a pixel range
        val cellMarginPx = (radius * 0.008f).coerceIn(1.5f, 3.5f)
        
        for (ringIdx in ringCounts.indices) {
            val sectorsInRing = ringCounts[ringIdx]
            val rInner = rBoundaries[ringIdx]
            val rOuter = rBoundaries[ringIdx + 1]
            
            val angleStep = 360f / sectorsInRing
            
            // Stagger alternate rings by half a sector
            val ringPhaseOffset = if (ringIdx % 2 == 1) angleStep / 2f else 0f
            
            for (sectorIdx in 0 until sectorsInRing) {
                val startAngleDeg = ringPhaseOffset + (sectorIdx * angleStep)
                
                // Keep margins between sectors
                val startAngleMargin = if (rInner > 0) (cellMarginPx / rInner) * (180f / PI.toFloat()) * 0.5f else 0f
                val adjustedStartAngle = startAngleDeg + startAngleMargin
                // The sweep is kept at 1° or more, even if the margins would consume it.
                val adjustedSweepAngle = (angleStep - (startAngleMargin * 2f)).coerceAtLeast(1f)
                
                // Inner boundary margin
                val adjustedRInner = if (rInner == 0f) 0f else rInner + cellMarginPx
                // The outer radius stays at least 2 beyond the inner one, so a thin ring never
                // yields an inverted shape.
                val adjustedROuter = (rOuter - cellMarginPx).coerceAtLeast(adjustedRInner + 2f)
                
                // Compute geometric centroid coordinates (average/centroid of the arc-sector)
                val midAngleRad = Math.toRadians((startAngleDeg + (angleStep / 2f)).toDouble())
                
                val centroidX: Float
                val centroidY: Float
                // Only a single-cell center ring is a full disc centred on the origin.
                if (adjustedRInner == 0f && sectorsInRing == 1) {
                    centroidX = 0f
                    centroidY = 0f
                } else {
                    val centralR = (adjustedRInner + adjustedROuter) / 2f
                    centroidX = (centralR * cos(midAngleRad)).toFloat()
                    centroidY = (centralR * sin(midAngleRad)).toFloat()
                }
                
                // Build the sector path of this cell
                val path = Path()
                if (adjustedRInner == 0f && sectorsInRing == 1) {
                    // Center Circle for single center number
                    path.addOval(
                        androidx.compose.ui.geometry.Rect(
                            left = -adjustedROuter,
                            top = -adjustedROuter,
                            right = adjustedROuter,
                            bottom = adjustedROuter
                        )
                    )
                } else {
                    // Annular sector path
                    // Draw outer arc from start to end
                    path.arcTo(
                        rect = androidx.compose.ui.geometry.Rect(
                            left = -adjustedROuter,
                            top = -adjustedROuter,
                            right = adjustedROuter,
                            bottom = adjustedROuter
                        ),
                        startAngleDegrees = adjustedStartAngle,
                        sweepAngleDegrees = adjustedSweepAngle,
                        forceMoveTo = false
                    )
                    // Draw the inner arc back along the inner ring
                    if (adjustedRInner > 0f) {
                        // With forceMoveTo false, a straight edge joins the end of the outer arc
                        // to the start of the inner arc.
                        path.arcTo(
                            rect = androidx.compose.ui.geometry.Rect(
                                left = -adjustedRInner,
                                top = -adjustedRInner,
                                right = adjustedRInner,
                                bottom = adjustedRInner
                            ),
                            startAngleDegrees = adjustedStartAngle + adjustedSweepAngle,
                            sweepAngleDegrees = -adjustedSweepAngle, // Reverse back to startAngle
                            forceMoveTo = false
                        )
                    } else {
                        // Inner radius is its center, so cells converge to a single center point
                        path.lineTo(0f, 0f)
                    }
                    path.close()
                }

                // The cell keeps the full sector bounds (rInner, rOuter, startAngleDeg, angleStep)
                // rather than the margin-reduced ones used by the path, so taps in the gaps
                // between drawn shapes still resolve to a cell.
                cells.add(
                    WheelCell(
                        id = globalCellIndex,
                        number = numbersPool[globalCellIndex],
                        ringIndex = ringIdx,
                        sectorIndex = sectorIdx,
                        rInner = rInner,
                        rOuter = rOuter,
                        startAngleDeg = startAngleDeg,
                        sweepAngleDeg = angleStep,
                        centroid = Offset(centroidX, centroidY),
                        path = path,
                        isFound = false
                    )
                )
                globalCellIndex++
            }
        }
        
        return cells
    }

    /**
     * Maps a raw touch coordinate to the Wheel Cell that was tapped.
     *
     * @param rawTouch The raw screen coordinate of the touch location.
     * @param center The center coordinates of the wheel container space.
     * @param radius Outer radius of the wheel.
     * @param renderScale Scale factor applied when rendering the wheel; touch offsets are divided by it.
     * @param rotationAngleDeg Active animated rotation angle of the wheel in degrees.
     * @param cells Active vector collection of wheel cells.
     */
    fun findTappedCell(
        rawTouch: Offset,
        center: Offset,
        radius: Float,
        renderScale: Float = 1f,
        rotationAngleDeg: Float,
        cells: List<WheelCell>
    ): WheelCell? {
        // A zero or negative scale falls back to 1, avoiding division by zero.
        val scale = if (renderScale > 0.001f) renderScale else 1f
        
        // 1. Calculate coordinates relative to center, scaled to match design vector space units
        val dx = (rawTouch.x - center.x) / scale
        val dy = (rawTouch.y - center.y) / scale
        
        val distSq = dx * dx + dy * dy
        val dist = sqrt(distSq)
        
        // Tolerance out-of-bounds check (slightly beyond outer rim)
        val scaledRadius = radius / scale
        if (dist > scaledRadius * 1.12f || cells.isEmpty()) {
            return null // Tapped beyond the outer rim tolerance
        }

        // Clamping dist to the board radius in case we tapped the extreme border rim,
        // so taps on the rim still hit the outer sectors.
        val adjustedDist = dist.coerceAtMost(scaledRadius * 0.99f)

        // 2. Compute inverse-rotated coordinates to map into wheel's baseline angle space.
        val rotRad = Math.toRadians(rotationAngleDeg.toDouble())
        val cosC = cos(-rotRad).toFloat()
        val sinC = sin(-rotRad).toFloat()
        
        // Rotates the tap by the negative of the wheel rotation, so it can be compared with the
        // unrotated cell angles. In y-down screen space, atan2 then grows clockwise, the same
        // direction as Path arc angles.
        val rx = dx * cosC - dy * sinC
        val ry = dx * sinC + dy * cosC
        
        // 3. Compute un-rotated click angle in degrees (0 to 360 range)
        val clickAngleRad = Math.atan2(ry.toDouble(), rx.toDouble())
        var clickAngleDeg = Math.toDegrees(clickAngleRad).toFloat()
        if (clickAngleDeg < 0) {
            clickAngleDeg += 360f
        }

        // 4. Resolve which cell was tapped by comparing polar angle and distance.
        
        // Special case: big center ring cell (ringIndex 0, sweep >= 359 degrees)
        val centerSphere = cells.find { it.rInner == 0f && it.sweepAngleDeg >= 359f }
        // Uses the unclamped distance, so the center disc is checked against the raw tap radius.
        if (centerSphere != null && dist <= centerSphere.rOuter) {
            return centerSphere
        }

        // Hit-test by ring radius and sector angle
        for (cell in cells) {
            // Is dist inside this ring's radial limits?
            if (adjustedDist >= cell.rInner && adjustedDist <= cell.rOuter) {
                // Is clickAngleDeg inside the angular boundary of this sector?
                var normalizedStartAngle = cell.startAngleDeg % 360f
                if (normalizedStartAngle < 0f) {
                    normalizedStartAngle += 360f
                }
                var angleDiff = clickAngleDeg - normalizedStartAngle
                if (angleDiff < 0f) {
                    angleDiff += 360f
                }

                // Both edges are inclusive, so a tap exactly on a shared edge goes to whichever
                // cell comes first in the list.
                if (angleDiff >= 0f && angleDiff <= cell.sweepAngleDeg) {
                    return cell
                }
            }
        }
        
        // Fallback: return the cell whose centroid is nearest to the un-rotated tap point
        return cells.minByOrNull { cell ->
            (cell.centroid - Offset(rx, ry)).getDistanceSquared()
        }
    }
}
