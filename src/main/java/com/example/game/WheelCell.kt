package com.example.game

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/**
 * WheelCell — Represents a single numbered sector (cell) on the Bingo wheel.
 * Each cell carries its ring/sector geometry and a Compose Path used to draw it.
 */
data class WheelCell(
    val id: Int,               // Sequential index of the cell in generation order (starting at 0)
    val number: Int,           // Display number inside the cell
    val ringIndex: Int,        // Concentric ring index (0 is center, higher is outward)
    val sectorIndex: Int,      // Sector index within its ring (0 to sectors_in_ring - 1)
    val rInner: Float,         // Radius of the inner boundary of this sector
    val rOuter: Float,         // Radius of the outer boundary of this sector
    val startAngleDeg: Float,  // Starting angle in degrees (0 is aligned with East/positive X-axis)
    val sweepAngleDeg: Float,  // Sweep/arc angle in degrees
    val centroid: Offset,      // Geometric center/centroid representing cell coordinates
    val path: Path,            // Compose Path of the cell shape
    val isFound: Boolean = false // Whether this number has been found
)
