/*
 * Draws a circular dial of numbered cells that spins by `angle`, and maps taps on it back to
 * cells. Cell paths and centroids are in wheel units around the wheel's center. They are scaled to
 * fit a square box, and the whole dial is rotated by `angle` degrees. The tap handler rebuilds the
 * same center and scale and passes the current angle to `WheelGeometry.findTappedCell`, so a tap
 * resolves to the cell drawn under the finger. Each cell's fill and text colours come from, in
 * priority order, the tap feedback flash, hint highlighting, found state and the veil.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp

import com.example.data.local.FoundCellStyle
import com.example.game.WheelCell
import com.example.game.WheelGeometry
import com.example.ui.TapFeedback
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentEmerald
import com.example.util.FormatUtils

/**
 * Renders the wheel and reports taps through `onCellClick`. Taps are ignored while `isWheelVeiled`
 * is true. `selectedNumber` and `hintedNumber` only affect highlighting when
 * `isHintHighlightEnabled` is true.
 */
@Composable
fun RotatingWheel(
    cells: List<WheelCell>,
    selectedNumber: Int,
    angle: Float,
    interactive: Boolean,
    persianDigits: Boolean,
    feedback: TapFeedback?,
    foundCellStyle: FoundCellStyle = FoundCellStyle.DARKEN_CELL,
    themeInfo: com.example.data.model.BoardThemeInfo = com.example.data.model.BoardThemesRepository.getThemeById("default_stone"),
    isWheelVeiled: Boolean = false,
    isHintHighlightEnabled: Boolean = false,
    hintedNumber: Int? = null,
    onCellClick: (WheelCell) -> Unit,
    modifier: Modifier = Modifier
) {
    val textMeasurer = rememberTextMeasurer()
    
    // Latest values for the long-lived tap handler
    val currentAngle by rememberUpdatedState(angle)
    // The pointer handler below restarts only when `cells` or `isWheelVeiled` change, so without
    // these wrappers it would keep reading an old angle and callback while the wheel turns.
    val currentOnCellClick by rememberUpdatedState(onCellClick)
    val currentCells by rememberUpdatedState(cells)
    val currentIsWheelVeiled by rememberUpdatedState(isWheelVeiled)

    BoxWithConstraints(modifier = modifier
        .testTag("rotating_wheel_container"), contentAlignment = Alignment.Center) {
        // The smaller side sets a square box, so the wheel always fits whole and both canvas axes
        // share one half-size.
        val s = minOf(maxWidth, maxHeight)
        
        Box(
            modifier = Modifier
                .size(s)
                .testTag("rotating_wheel_square_box"),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier
                .fillMaxSize()
                .testTag("wheel_canvas")
                .pointerInput(cells, isWheelVeiled) {
                detectTapGestures { tapOffset ->
                    if (currentIsWheelVeiled) return@detectTapGestures // Taps are ignored while the wheel is veiled
                    
                    val cx = size.width / 2f
                    val cy = size.height / 2f
                    val rBoard = minOf(cx, cy)
                    // The box is square, so cx equals cy and (rBoard, rBoard) is the middle.
                    // Drawing uses the same center.
                    val center = Offset(rBoard, rBoard)
                    
                    // Match geometric coordinate rendering scaling factor
                    val maxExtent = (currentCells.maxOfOrNull { it.rOuter } ?: 360f).takeIf { it > 10f } ?: 360f
                    val scaleFactor = (rBoard - 2f) / maxExtent
                    
                    // Gets the raw touch point together with the rotation and scale that drawing
                    // uses, and returns null when no cell is hit, so the callback fires only on a
                    // hit.
                    val tapped = WheelGeometry.findTappedCell(
                        rawTouch = tapOffset,
                        center = center,
                        radius = rBoard,
                        renderScale = scaleFactor,
                        rotationAngleDeg = currentAngle,
                        cells = currentCells
                    )
                    
                    if (tapped != null) {
                        currentOnCellClick(tapped)
                    }
                }
            }) {
                val cx = size.width / 2f
                val cy = size.height / 2f
                val halfWidth = minOf(cx, cy)
                val center = Offset(halfWidth, halfWidth)

                // Uses the same extent formula as the tap handler, so hit testing stays aligned
                // with what is on screen.
                val maxExtent = (cells.maxOfOrNull { it.rOuter } ?: 360f).takeIf { it > 10f } ?: 360f
                val scaleFactor = (halfWidth - 2f) / maxExtent // 2px of padding around the wheel

                // Font size shrinks as the cell count grows
                val dynamicFontSize = when {
                    // The first matching bound wins. Example: 30 cells fail `<= 25` and match `<=
                    // 40`, giving 13.5sp. Text is drawn inside the scale transform, so the size on
                    // screen is this value times scaleFactor.
                    cells.size <= 8 -> 24f
                    cells.size <= 15 -> 19f
                    cells.size <= 25 -> 15.5f
                    cells.size <= 40 -> 13.5f
                    cells.size <= 60 -> 11.5f
                    cells.size <= 80 -> 10f
                    cells.size <= 110 -> 9f
                    cells.size <= 160 -> 8f
                    else -> 7f
                }.sp
                
                // Rotate the entire drawn wheel dial around its center
                rotate(degrees = angle, pivot = center) {
                    // Outer bezel band
                    drawCircle(
                        color = themeInfo.grooveColor,
                        radius = halfWidth,
                        center = center
                    )
                    
                    // Scaling happens before translation, so a cell point (x, y) in wheel units
                    // lands at center + (x, y) * scaleFactor in pixels, inside the rotation
                    // applied above.
                    withTransform({
                        translate(center.x, center.y)
                        scale(scaleFactor, scaleFactor, pivot = Offset.Zero) 
                    }) {
                        // Each cell draws its fill, then its outline, then its label. The outline
                        // width is divided by scaleFactor, so after scaling it shows as a steady
                        // 4px when highlighted or 2.5px otherwise, at any wheel size.
                        cells.forEach { cell ->
                            val cellNum = cell.number
                            // When enabled, cells matching the selected number are highlighted
                            // along with the hinted number.
                            val shouldHighlightMatch = if (isHintHighlightEnabled) {
                                (hintedNumber != null && cellNum == hintedNumber) ||
                                    cellNum == selectedNumber
                            } else {
                                // With highlighting off, even the cell matching `selectedNumber`
                                // is not marked.
                                false
                            }
                            
                            val isFound = cell.isFound
                            
                            // Feedback applies only to the cell whose id matches. The time is
                            // checked against the wall clock at draw time, so the coral tint for a
                            // wrong tap lasts 400 ms and the emerald tint for a correct tap lasts
                            // 300 ms, until the first redraw after that.
                            val isWrong = feedback?.cellId == cell.id && 
                                         !feedback.isCorrect && 
                                         (System.currentTimeMillis() - feedback.timestamp < 400)
                            val isCorrect = feedback?.cellId == cell.id && 
                                         feedback.isCorrect && 
                                         (System.currentTimeMillis() - feedback.timestamp < 300)
                            
                            // With NUMBER_ONLY a found cell keeps the light fill and only its
                            // number fades. Any other style gives a found cell the dark fill.
                            val isNumberOnlyFound = isFound && foundCellStyle == FoundCellStyle.NUMBER_ONLY
                            // Order sets priority. Example: a found cell that matches the hinted
                            // number while highlighting is on gets the accent fill, not cellDark.
                            // A veiled cell that was just tapped wrongly still flashes coral.
                            val cellFillColor = when {
                                isWrong -> AccentCoral.copy(alpha = 0.9f)
                                isCorrect -> AccentEmerald.copy(alpha = 0.85f)
                                shouldHighlightMatch -> themeInfo.accentColor.copy(alpha = 0.95f)
                                isNumberOnlyFound -> themeInfo.cellLight
                                isFound -> themeInfo.cellDark
                                isWheelVeiled -> themeInfo.cellLight.copy(alpha = 0.85f)
                                else -> themeInfo.cellLight
                            }
                            
                            // 1. Paint cell background seamlessly
                            drawPath(
                                path = cell.path,
                                color = cellFillColor,
                                style = Fill
                            )
                            
                            // 2. Draw cell border using themed grooves
                            drawPath(
                                path = cell.path,
                                color = if (shouldHighlightMatch) themeInfo.accentColor else themeInfo.grooveColor,
                                style = Stroke(width = if (shouldHighlightMatch) 4f / scaleFactor else 2.5f / scaleFactor)
                            )
                            
                            // 3. Draw Number Text precisely centered inside
                            val textString = if (isWheelVeiled) "•" else FormatUtils.formatNumber(cellNum, persianDigits)
                            val textColor = when {
                                // Unlike the fill, the veil comes first here, so while veiled
                                // every label is a faint groove-coloured bullet, even on a
                                // flashing or highlighted cell.
                                isWheelVeiled -> themeInfo.grooveColor.copy(alpha = 0.4f)
                                isWrong -> Color.White
                                isCorrect -> Color.White
                                shouldHighlightMatch -> Color.White
                                isNumberOnlyFound -> themeInfo.grooveColor.copy(alpha = 0.45f)
                                isFound -> themeInfo.cellLight.copy(alpha = 0.35f)
                                else -> themeInfo.textPrimary
                            }
                            
                            // Measured for every cell on each draw. A veiled bullet is enlarged
                            // 1.6 times, so 24sp becomes 38.4sp, and it is drawn in ExtraBold.
                            val layoutResult = textMeasurer.measure(
                                text = textString,
                                style = TextStyle(
                                    color = textColor,
                                    fontSize = if (isWheelVeiled) (dynamicFontSize * 1.6f) else dynamicFontSize,
                                    fontWeight = if (shouldHighlightMatch || isWheelVeiled) FontWeight.ExtraBold else FontWeight.Bold,
                                    fontFamily = com.example.ui.theme.VazirFontFamily
                                )
                            )
                            
                            // The measured size is subtracted in the same scaled units as the
                            // centroid, so the label's middle sits on the centroid. The transform
                            // then applies the scale and the wheel's rotation to the label too.
                            val pX = cell.centroid.x - layoutResult.size.width / 2f
                            val pY = cell.centroid.y - layoutResult.size.height / 2f
                            
                            drawText(topLeft = Offset(pX, pY), textLayoutResult = layoutResult)
                        }
                    }
                    
                    // Accent ring drawn over the cells layer
                    drawCircle(
                        color = themeInfo.accentColor.copy(alpha = 0.6f),
                        radius = halfWidth - 1.5f,
                        center = center,
                        style = Stroke(width = 3.5f)
                    )
                }
            }
        }
    }
}
