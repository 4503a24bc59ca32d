/*
 * Draws a circular bunny avatar from vector shapes on a Compose Canvas, styled by a preset fetched
 * from BunnyAvatarsRepository by id. The composable clips a box to a circle, fills it with the
 * preset's bgColor and can add a ring around it. It then runs five private drawing helpers in a
 * fixed order, so each layer paints over the one before it. Every position and size is a fraction
 * of the canvas width w or height h, so the same picture scales to any avatarSize. The helpers
 * share no state: each gets the DrawScope, the canvas size and the preset, and the accessory
 * helper also calls a star routine.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.data.model.BunnyAccessory
import com.example.data.model.BunnyAvatarInfo
import com.example.data.model.BunnyAvatarsRepository
import com.example.data.model.BunnyEyeStyle

/**
 * Bunny Avatar drawn on a Canvas.
 * Looks up the preset avatar via [BunnyAvatarsRepository].
 *
 * @param avatarId BunnyAvatarsRepository id
 * @param avatarSize diameter
 * @param showBorder frame ring
 */
@Composable
fun BunnyAvatar(
    avatarId: String,
    modifier: Modifier = Modifier,
    avatarSize: Dp = 48.dp,
    showBorder: Boolean = true,
    borderColor: Color = Color.White.copy(alpha = 0.8f)
) {
    // The preset returned here supplies the colors, the isBoy cheek choice, the eye style and the
    // accessory used by every helper below.
    val avatar = BunnyAvatarsRepository.getAvatarById(avatarId)

    // The clip to CircleShape comes before border and background in the chain, so everything in
    // this box, the Canvas included, is cut to the circle. On a square canvas the left ear tip at
    // (0.32w, 0.04h) lies about 0.494w from the center, which is just inside the 0.5w radius, so
    // the tips survive the clip.
    Box(
        modifier = modifier
            .size(avatarSize)
            .clip(CircleShape)
            .then(
                if (showBorder) {
                    // The ring width is a fixed 1.5.dp whatever avatarSize is, so it takes a
                    // larger share of small avatars: at the default 48.dp it is about 3 percent of
                    // the diameter.
                    Modifier.border(1.5.dp, borderColor, CircleShape)
                } else {
                    // A plain Modifier adds nothing, so without a border the background runs right
                    // to the clipped edge.
                    Modifier
                }
            )
            .background(avatar.bgColor),
        contentAlignment = Alignment.Center
    ) {
        // The Canvas is sized to avatarSize again so that w and h cover the whole avatar. Radii
        // are taken from w while positions mix w and h, so round parts only stay round when the
        // canvas is square.
        Canvas(modifier = Modifier.size(avatarSize)) {
            // Sizes are in pixels: at 48.dp on a density-2 screen w and h are 96, and a factor
            // such as 0.09f becomes 8.64 px.
            val w = size.width
            val h = size.height

            // The call order is the z-order. The head oval, whose top is at 0.36h, is painted
            // after the ears, whose bases sit at 0.48h, so it hides the ear roots. The cheeks and
            // face then sit on the fur, and the accessory comes last so it covers everything below
            // it.
            drawBunnyEars(this, w, h, avatar)
            drawBunnyHead(this, w, h, avatar)
            drawBlushingCheeks(this, w, h, avatar)
            drawBunnyFace(this, w, h, avatar)
            drawBunnyAccessory(this, w, h, avatar)
        }
    }
}

/**
 * Each ear is a closed shape made of two cubic curves that climb from a base at 0.48h to a tip
 * near 0.04h and come back down, filled with furColor. A smaller inner shape, with its tip at
 * 0.09h and base at 0.44h, is then filled over it with earInnerColor, which leaves a fur rim. The
 * two ears are close to mirror images about 0.5w but not exact copies.
 */
private fun drawBunnyEars(scope: DrawScope, w: Float, h: Float, avatar: BunnyAvatarInfo) {
    val leftEarPath = Path().apply {
        moveTo(0.28f * w, 0.48f * h)
        cubicTo(0.16f * w, 0.22f * h, 0.20f * w, 0.05f * h, 0.32f * w, 0.04f * h)
        cubicTo(0.40f * w, 0.05f * h, 0.42f * w, 0.25f * h, 0.38f * w, 0.48f * h)
        close()
    }
    // The outer ear has to be filled before the inner shape, or the fur would cover the inner
    // color.
    scope.drawPath(leftEarPath, avatar.furColor)

    val leftInnerPath = Path().apply {
        moveTo(0.30f * w, 0.44f * h)
        cubicTo(0.22f * w, 0.24f * h, 0.24f * w, 0.10f * h, 0.32f * w, 0.09f * h)
        cubicTo(0.38f * w, 0.10f * h, 0.39f * w, 0.26f * h, 0.36f * w, 0.44f * h)
        close()
    }
    scope.drawPath(leftInnerPath, avatar.earInnerColor)

    val rightEarPath = Path().apply {
        moveTo(0.62f * w, 0.48f * h)
        cubicTo(0.58f * w, 0.25f * h, 0.60f * w, 0.05f * h, 0.68f * w, 0.04f * h)
        cubicTo(0.80f * w, 0.05f * h, 0.84f * w, 0.22f * h, 0.72f * w, 0.48f * h)
        close()
    }
    scope.drawPath(rightEarPath, avatar.furColor)

    val rightInnerPath = Path().apply {
        moveTo(0.64f * w, 0.44f * h)
        cubicTo(0.61f * w, 0.26f * h, 0.62f * w, 0.10f * h, 0.68f * w, 0.09f * h)
        cubicTo(0.76f * w, 0.10f * h, 0.78f * w, 0.24f * h, 0.70f * w, 0.44f * h)
        close()
    }
    scope.drawPath(rightInnerPath, avatar.earInnerColor)
}

/**
 * The oval spans 0.14w to 0.86w across and 0.36h to 0.94h down, so its center at (0.5w, 0.65h)
 * sits below the canvas center and leaves the top for ears and hats. With w = h = 96 px it is
 * about 69 by 56 px.
 */
private fun drawBunnyHead(scope: DrawScope, w: Float, h: Float, avatar: BunnyAvatarInfo) {
    val faceW = w * 0.72f
    val faceH = h * 0.58f
    val faceX = w * 0.14f
    val faceY = h * 0.36f

    scope.drawOval(
        color = avatar.furColor,
        topLeft = Offset(faceX, faceY),
        size = Size(faceW, faceH)
    )
}

/**
 * isBoy picks one of two fixed colors, each given an alpha below 1 so the fur shows through. Both
 * cheeks have radius 0.09w and sit at 0.68h, at 0.24w and 0.76w, symmetric about the center line.
 */
private fun drawBlushingCheeks(scope: DrawScope, w: Float, h: Float, avatar: BunnyAvatarInfo) {
    val cheekColor = if (avatar.isBoy) {
        Color(0xFFFFB4A2).copy(alpha = 0.55f)
    } else {
        Color(0xFFFF758F).copy(alpha = 0.65f)
    }
    val r = w * 0.09f
    val cy = h * 0.68f
    scope.drawCircle(cheekColor, r, Offset(w * 0.24f, cy))
    scope.drawCircle(cheekColor, r, Offset(w * 0.76f, cy))
}

/**
 * Draws both eyes for the preset's eyeStyle, then a nose and mouth that are the same for every
 * preset. Every eye style uses the centers (0.35w, 0.60h) and (0.65w, 0.60h) and the unit r =
 * 0.065w, so one style can replace another without moving anything else.
 */
private fun drawBunnyFace(scope: DrawScope, w: Float, h: Float, avatar: BunnyAvatarInfo) {
    val eyeColor = Color(0xFF1E1B18)
    val eyeY = h * 0.60f
    val leftEyeX = w * 0.35f
    val rightEyeX = w * 0.65f
    val r = w * 0.065f

    // Each branch draws both eyes itself, so a new BunnyEyeStyle value needs its own branch here.
    when (avatar.eyeStyle) {
        BunnyEyeStyle.BIG_SPARKLE -> {
            // An open eye is an oval 2r wide and 2.2r tall, centered on the eye point because
            // topLeft is (x - r, y - 1.1r). The two white highlight circles, radius 0.55r up-left
            // and 0.25r down-right, must come after the dark oval. At w = 96, r is 6.24 px and the
            // oval is about 12.5 by 13.7 px.
            scope.drawOval(eyeColor, Offset(leftEyeX - r, eyeY - 1.1f * r), Size(2f * r, 2.2f * r))
            scope.drawCircle(Color.White, r * 0.55f, Offset(leftEyeX - r * 0.25f, eyeY - r * 0.35f))
            scope.drawCircle(Color.White, r * 0.25f, Offset(leftEyeX + r * 0.35f, eyeY + r * 0.4f))

            scope.drawOval(eyeColor, Offset(rightEyeX - r, eyeY - 1.1f * r), Size(2f * r, 2.2f * r))
            scope.drawCircle(Color.White, r * 0.55f, Offset(rightEyeX - r * 0.25f, eyeY - r * 0.35f))
            scope.drawCircle(Color.White, r * 0.25f, Offset(rightEyeX + r * 0.35f, eyeY + r * 0.4f))
        }
        BunnyEyeStyle.WINK_LEFT -> {
            // A closed eye is one stroked quadratic arc from x - r to x + r. Its ends sit 0.2r
            // below eyeY and its control point sits 0.8r above, so the curve peaks at eyeY - 0.3r,
            // which is 0.5r above the ends. Round caps soften both ends.
            val winkPath = Path().apply {
                moveTo(leftEyeX - r, eyeY + r * 0.2f)
                quadraticTo(leftEyeX, eyeY - r * 0.8f, leftEyeX + r, eyeY + r * 0.2f)
            }
            scope.drawPath(winkPath, eyeColor, style = Stroke(width = w * 0.035f, cap = StrokeCap.Round))
            // The right eye stays open and is drawn exactly as in BIG_SPARKLE.
            scope.drawOval(eyeColor, Offset(rightEyeX - r, eyeY - 1.1f * r), Size(2f * r, 2.2f * r))
            scope.drawCircle(Color.White, r * 0.55f, Offset(rightEyeX - r * 0.25f, eyeY - r * 0.35f))
            scope.drawCircle(Color.White, r * 0.25f, Offset(rightEyeX + r * 0.35f, eyeY + r * 0.4f))
        }
        BunnyEyeStyle.WINK_RIGHT -> {
            scope.drawOval(eyeColor, Offset(leftEyeX - r, eyeY - 1.1f * r), Size(2f * r, 2.2f * r))
            scope.drawCircle(Color.White, r * 0.55f, Offset(leftEyeX - r * 0.25f, eyeY - r * 0.35f))
            scope.drawCircle(Color.White, r * 0.25f, Offset(leftEyeX + r * 0.35f, eyeY + r * 0.4f))
            val winkPath = Path().apply {
                moveTo(rightEyeX - r, eyeY + r * 0.2f)
                quadraticTo(rightEyeX, eyeY - r * 0.8f, rightEyeX + r, eyeY + r * 0.2f)
            }
            scope.drawPath(winkPath, eyeColor, style = Stroke(width = w * 0.035f, cap = StrokeCap.Round))
        }
        // Both eyes are arches like the wink, but the ends are 0.3r below eyeY. The peak is then
        // at eyeY - 0.25r, 0.55r above the ends, which makes these arches a little taller than the
        // wink.
        BunnyEyeStyle.HAPPY_CURVE -> {
            val leftCurve = Path().apply {
                moveTo(leftEyeX - r, eyeY + r * 0.3f)
                quadraticTo(leftEyeX, eyeY - r * 0.8f, leftEyeX + r, eyeY + r * 0.3f)
            }
            scope.drawPath(leftCurve, eyeColor, style = Stroke(width = w * 0.035f, cap = StrokeCap.Round))
            val rightCurve = Path().apply {
                moveTo(rightEyeX - r, eyeY + r * 0.3f)
                quadraticTo(rightEyeX, eyeY - r * 0.8f, rightEyeX + r, eyeY + r * 0.3f)
            }
            scope.drawPath(rightCurve, eyeColor, style = Stroke(width = w * 0.035f, cap = StrokeCap.Round))
        }
        BunnyEyeStyle.COOL_SQUINT -> {
            // Each squint is a rounded bar 2.2r wide and 0.8r tall. Starting it 0.4r above eyeY
            // centers it on the eye line, and a corner radius of 0.4r, half the bar's height,
            // makes the short ends fully round.
            val shadeY = eyeY - r * 0.4f
            scope.drawRoundRect(
                eyeColor,
                Offset(leftEyeX - r * 1.1f, shadeY),
                Size(2.2f * r, r * 0.8f),
                cornerRadius = CornerRadius(r * 0.4f)
            )
            scope.drawRoundRect(
                eyeColor,
                Offset(rightEyeX - r * 1.1f, shadeY),
                Size(2.2f * r, r * 0.8f),
                cornerRadius = CornerRadius(r * 0.4f)
            )
        }
    }

    // The nose is a triangle pointing down, with its base from 0.47w to 0.53w at 0.66h and its tip
    // at 0.69h.
    val noseY = h * 0.69f
    val nosePath = Path().apply {
        moveTo(w * 0.5f, noseY)
        lineTo(w * 0.47f, h * 0.66f)
        lineTo(w * 0.53f, h * 0.66f)
        close()
    }
    scope.drawPath(nosePath, Color(0xFFFF6B81))

    // Two quadratic dips share the middle point (0.5w, 0.73h). Each control point is at 0.77h, so
    // each half bottoms out at 0.75h, halfway between its ends and its control point, which gives
    // a double-dip mouth 0.12w wide.
    val mouth = Path().apply {
        moveTo(w * 0.44f, h * 0.73f)
        quadraticTo(w * 0.47f, h * 0.77f, w * 0.5f, h * 0.73f)
        quadraticTo(w * 0.53f, h * 0.77f, w * 0.56f, h * 0.73f)
    }
    scope.drawPath(mouth, eyeColor, style = Stroke(width = w * 0.025f, cap = StrokeCap.Round))
}

/**
 * Drawn last, so every accessory paints over the ears, fur and face. Each branch stands alone and
 * uses only fractions of w and h, and any new BunnyAccessory value needs a branch here. Shapes
 * that pass the circle's edge are cut by the clip in BunnyAvatar.
 */
private fun drawBunnyAccessory(scope: DrawScope, w: Float, h: Float, avatar: BunnyAvatarInfo) {
    when (avatar.accessory) {
        BunnyAccessory.CAP_BLUE -> {
            // The dome is one cubic from 0.2w to 0.8w at 0.44h, closed by a straight base, and its
            // top reaches about 0.305h. The visor drawn next is wider (0.12w to 0.88w), its lower
            // edge dips to 0.51h, and it covers the dome's base. The small circle at 0.31h sits on
            // top of the dome.
            val capPath = Path().apply {
                moveTo(w * 0.2f, h * 0.44f)
                cubicTo(w * 0.25f, h * 0.26f, w * 0.75f, h * 0.26f, w * 0.8f, h * 0.44f)
                close()
            }
            scope.drawPath(capPath, Color(0xFF2563EB))

            val visor = Path().apply {
                moveTo(w * 0.16f, h * 0.44f)
                quadraticTo(w * 0.5f, h * 0.49f, w * 0.84f, h * 0.44f)
                lineTo(w * 0.88f, h * 0.48f)
                quadraticTo(w * 0.5f, h * 0.54f, w * 0.12f, h * 0.48f)
                close()
            }
            scope.drawPath(visor, Color(0xFF1D4ED8))
            scope.drawCircle(Color(0xFFFBBF24), w * 0.035f, Offset(w * 0.5f, h * 0.31f))
        }
        BunnyAccessory.HEADSET_GAMER -> {
            // The same band path is stroked twice: first 0.06w wide in a dark color, then 0.02w
            // wide in a second color. The thin stroke reads as a stripe inside the wide one;
            // drawing them in the other order would hide the stripe.
            val bandPath = Path().apply {
                moveTo(w * 0.16f, h * 0.54f)
                cubicTo(w * 0.2f, h * 0.28f, w * 0.8f, h * 0.28f, w * 0.84f, h * 0.54f)
            }
            scope.drawPath(bandPath, Color(0xFF0F172A), style = Stroke(width = w * 0.06f, cap = StrokeCap.Round))
            scope.drawPath(bandPath, Color(0xFF06B6D4), style = Stroke(width = w * 0.02f, cap = StrokeCap.Round))
            // Each ear cup is a rounded rect 0.10w by 0.18h, with a dot drawn at its exact center,
            // (0.15w, 0.59h) on the left and (0.85w, 0.59h) on the right.
            scope.drawRoundRect(Color(0xFF1E293B), Offset(w * 0.10f, h * 0.50f), Size(w * 0.10f, h * 0.18f), CornerRadius(w * 0.04f))
            scope.drawCircle(Color(0xFF06B6D4), w * 0.035f, Offset(w * 0.15f, h * 0.59f))
            scope.drawRoundRect(Color(0xFF1E293B), Offset(w * 0.80f, h * 0.50f), Size(w * 0.10f, h * 0.18f), CornerRadius(w * 0.04f))
            scope.drawCircle(Color(0xFF06B6D4), w * 0.035f, Offset(w * 0.85f, h * 0.59f))
            // The mic boom curves from the left cup down toward the mouth and ends at (0.4w,
            // 0.74h), where the last dot is centered.
            val mic = Path().apply {
                moveTo(w * 0.18f, h * 0.64f)
                quadraticTo(w * 0.28f, h * 0.76f, w * 0.4f, h * 0.74f)
            }
            scope.drawPath(mic, Color(0xFF0F172A), style = Stroke(width = w * 0.03f, cap = StrokeCap.Round))
            scope.drawCircle(Color(0xFF06B6D4), w * 0.025f, Offset(w * 0.4f, h * 0.74f))
        }
        BunnyAccessory.GLASSES_SMART -> {
            // The rings share the eye centers from drawBunnyFace but have radius 0.11w against the
            // eye's 0.065w, so each ring encloses its eye. The bridge runs from 0.45w to 0.55w,
            // slightly overlapping the rings' inner edges at 0.46w and 0.54w.
            val frameY = h * 0.60f
            val frameR = w * 0.11f
            val frameColor = Color(0xFF0F172A)
            scope.drawCircle(frameColor, frameR, Offset(w * 0.35f, frameY), style = Stroke(width = w * 0.035f))
            scope.drawCircle(frameColor, frameR, Offset(w * 0.65f, frameY), style = Stroke(width = w * 0.035f))
            scope.drawLine(frameColor, Offset(w * 0.45f, frameY), Offset(w * 0.55f, frameY), strokeWidth = w * 0.035f)
            // Two triangles meet at (0.5w, 0.83h) and open outward to 0.38w and 0.62w; the circle
            // drawn after them covers the shared point.
            val bowTieLeft = Path().apply {
                moveTo(w * 0.5f, h * 0.83f)
                lineTo(w * 0.38f, h * 0.78f)
                lineTo(w * 0.38f, h * 0.88f)
                close()
            }
            val bowTieRight = Path().apply {
                moveTo(w * 0.5f, h * 0.83f)
                lineTo(w * 0.62f, h * 0.78f)
                lineTo(w * 0.62f, h * 0.88f)
                close()
            }
            scope.drawPath(bowTieLeft, Color(0xFF10B981))
            scope.drawPath(bowTieRight, Color(0xFF10B981))
            scope.drawCircle(Color(0xFF059669), w * 0.03f, Offset(w * 0.5f, h * 0.83f))
        }
        BunnyAccessory.HEADBAND_NINJA -> {
            // A band from 0.16w to 0.84w comes first, then a plate centered on it from 0.40w to
            // 0.60w and inset 0.01h at top and bottom. A knot shape then hangs off the band's left
            // end, reaching out to 0.04w.
            scope.drawRoundRect(Color(0xFFDC2626), Offset(w * 0.16f, h * 0.46f), Size(w * 0.68f, h * 0.09f), CornerRadius(w * 0.03f))
            scope.drawRoundRect(Color(0xFFE2E8F0), Offset(w * 0.40f, h * 0.47f), Size(w * 0.20f, h * 0.07f), CornerRadius(w * 0.02f))
            val knot = Path().apply {
                moveTo(w * 0.18f, h * 0.51f)
                quadraticTo(w * 0.06f, h * 0.45f, w * 0.04f, h * 0.56f)
                quadraticTo(w * 0.12f, h * 0.55f, w * 0.18f, h * 0.54f)
                close()
            }
            scope.drawPath(knot, Color(0xFFDC2626))
        }
        BunnyAccessory.CAP_DETECTIVE -> {
            // The dome's top reaches about 0.325h, where the circle at 0.32h sits. The brim bar
            // from 0.14w to 0.86w is drawn after the dome and covers its straight bottom edge.
            val hat = Path().apply {
                moveTo(w * 0.18f, h * 0.46f)
                cubicTo(w * 0.25f, h * 0.28f, w * 0.75f, h * 0.28f, w * 0.82f, h * 0.46f)
                close()
            }
            scope.drawPath(hat, Color(0xFF78350F))
            scope.drawRoundRect(Color(0xFF92400E), Offset(w * 0.14f, h * 0.45f), Size(w * 0.72f, h * 0.07f), CornerRadius(w * 0.03f))
            scope.drawCircle(Color(0xFF451A03), w * 0.03f, Offset(w * 0.5f, h * 0.32f))
        }
        BunnyAccessory.HELMET_ASTRONAUT -> {
            // A filled disk at alpha 0.35 and an opaque ring with the same center and radius make
            // up the helmet, and the face stays visible through the fill. Radius 0.38w around
            // 0.62h spans 0.24h to 1.00h on a square canvas, so the lower stroke reaches the
            // avatar's edge and the clip cuts it. The small circle at 0.88h lies inside the disk.
            scope.drawCircle(
                Color(0xFF38BDF8).copy(alpha = 0.35f),
                w * 0.38f,
                Offset(w * 0.5f, h * 0.62f)
            )
            scope.drawCircle(Color(0xFF38BDF8), w * 0.38f, Offset(w * 0.5f, h * 0.62f), style = Stroke(width = w * 0.035f))
            scope.drawCircle(Color(0xFFFACC15), w * 0.04f, Offset(w * 0.5f, h * 0.88f))
        }
        BunnyAccessory.PIRATE_PATCH -> {
            // The patch spans 0.26w to 0.44w. Its upper edge reaches 0.535h and its lower edge
            // 0.615h, so it covers the center of the left eye at (0.35w, 0.60h). The strap crosses
            // it diagonally, and the stroked ring at (0.78w, 0.42h) stands apart on the right.
            val patch = Path().apply {
                moveTo(w * 0.26f, h * 0.55f)
                quadraticTo(w * 0.35f, h * 0.52f, w * 0.44f, h * 0.55f)
                quadraticTo(w * 0.35f, h * 0.68f, w * 0.26f, h * 0.55f)
                close()
            }
            scope.drawPath(patch, Color(0xFF18181B))
            scope.drawLine(Color(0xFF18181B), Offset(w * 0.18f, h * 0.48f), Offset(w * 0.52f, h * 0.68f), strokeWidth = w * 0.02f)
            scope.drawCircle(Color(0xFFEAB308), w * 0.04f, Offset(w * 0.78f, h * 0.42f), style = Stroke(width = w * 0.02f))
        }
        BunnyAccessory.BERET_ARTIST -> {
            // The body is two cubics: a bulge from 0.2w up and over to 0.82w, then a shallow curve
            // back to the start, so the shape leans up to the right. The vertical line at 0.52w
            // from 0.28h to 0.23h stands on top of it. The circle at (0.28w, 0.74h) lies on the
            // lower left of the face, away from the hat.
            val beret = Path().apply {
                moveTo(w * 0.2f, h * 0.44f)
                cubicTo(w * 0.22f, h * 0.26f, w * 0.74f, h * 0.22f, w * 0.82f, h * 0.38f)
                cubicTo(w * 0.65f, h * 0.42f, w * 0.35f, h * 0.46f, w * 0.20f, h * 0.44f)
                close()
            }
            scope.drawPath(beret, Color(0xFF7C3AED))
            scope.drawLine(
                Color(0xFF5B21B6),
                Offset(w * 0.52f, h * 0.28f),
                Offset(w * 0.52f, h * 0.23f),
                strokeWidth = w * 0.025f
            )
            scope.drawCircle(Color(0xFFF43F5E), w * 0.025f, Offset(w * 0.28f, h * 0.74f))
        }
        BunnyAccessory.SHADES_COOL -> {
            // Each lens is a trapezoid, 0.24w wide at 0.54h and narrowing to 0.20w at 0.66h; the
            // left one covers 0.22w to 0.46w, around the eye at 0.35w. The two translucent white
            // lines must be drawn after the lenses to show on top of them.
            val left = Path().apply {
                moveTo(w * 0.22f, h * 0.54f)
                lineTo(w * 0.46f, h * 0.54f)
                lineTo(w * 0.44f, h * 0.66f)
                lineTo(w * 0.24f, h * 0.66f)
                close()
            }
            val right = Path().apply {
                moveTo(w * 0.54f, h * 0.54f)
                lineTo(w * 0.78f, h * 0.54f)
                lineTo(w * 0.76f, h * 0.66f)
                lineTo(w * 0.56f, h * 0.66f)
                close()
            }
            scope.drawPath(left, Color(0xFF0F172A))
            scope.drawPath(right, Color(0xFF0F172A))
            scope.drawLine(Color(0xFF0F172A), Offset(w * 0.45f, h * 0.56f), Offset(w * 0.55f, h * 0.56f), strokeWidth = w * 0.035f)
            scope.drawLine(Color.White.copy(alpha = 0.6f), Offset(w * 0.26f, h * 0.63f), Offset(w * 0.32f, h * 0.56f), strokeWidth = w * 0.02f)
            scope.drawLine(Color.White.copy(alpha = 0.6f), Offset(w * 0.58f, h * 0.63f), Offset(w * 0.64f, h * 0.56f), strokeWidth = w * 0.02f)
        }
        BunnyAccessory.CROWN_KING -> {
            // Seven vertices trace two base corners at 0.42h and three peaks at (0.26w, 0.28h),
            // (0.50w, 0.24h) and (0.74w, 0.28h), with dips at 0.34h between them. The three
            // circles sit exactly on those peaks, and the middle one is larger (0.03w against
            // 0.025w).
            val crown = Path().apply {
                moveTo(w * 0.32f, h * 0.42f)
                lineTo(w * 0.26f, h * 0.28f)
                lineTo(w * 0.40f, h * 0.34f)
                lineTo(w * 0.50f, h * 0.24f)
                lineTo(w * 0.60f, h * 0.34f)
                lineTo(w * 0.74f, h * 0.28f)
                lineTo(w * 0.68f, h * 0.42f)
                close()
            }
            scope.drawPath(crown, Color(0xFFF59E0B))
            scope.drawCircle(Color(0xFFEF4444), w * 0.025f, Offset(w * 0.26f, h * 0.28f))
            scope.drawCircle(Color(0xFF3B82F6), w * 0.03f, Offset(w * 0.50f, h * 0.24f))
            scope.drawCircle(Color(0xFFEF4444), w * 0.025f, Offset(w * 0.74f, h * 0.28f))
        }
        BunnyAccessory.BOW_PINK -> {
            // Each loop is a single cubic from 0.40h back to 0.44h at the same x, with its
            // controls pushed 0.18w outward, closed into a teardrop. The loops end at 0.36w and
            // 0.44w, and the knot circle at (0.40w, 0.42h) with radius 0.045w spans 0.355w to
            // 0.445w, covering the gap. The whole bow sits left of center.
            val leftBow = Path().apply {
                moveTo(w * 0.36f, h * 0.40f)
                cubicTo(w * 0.18f, h * 0.32f, w * 0.18f, h * 0.48f, w * 0.36f, h * 0.44f)
                close()
            }
            val rightBow = Path().apply {
                moveTo(w * 0.44f, h * 0.40f)
                cubicTo(w * 0.62f, h * 0.32f, w * 0.62f, h * 0.48f, w * 0.44f, h * 0.44f)
                close()
            }
            scope.drawPath(leftBow, Color(0xFFF43F5E))
            scope.drawPath(rightBow, Color(0xFFF43F5E))
            scope.drawCircle(Color(0xFFBE123C), w * 0.045f, Offset(w * 0.40f, h * 0.42f))
        }
        BunnyAccessory.FLOWER_CROWN -> {
            // Five position and color pairs. The x values run from 0.28w to 0.74w while y rises
            // from 0.44h at the ends to 0.39h in the middle, so the flowers form an arc.
            val flowers = listOf(
                Offset(w * 0.28f, h * 0.44f) to Color(0xFFFB7185),
                Offset(w * 0.40f, h * 0.40f) to Color(0xFFFBBF24),
                Offset(w * 0.52f, h * 0.39f) to Color(0xFF38BDF8),
                Offset(w * 0.64f, h * 0.40f) to Color(0xFFA78BFA),
                Offset(w * 0.74f, h * 0.44f) to Color(0xFFFB7185)
            )
            // Each flower is a colored disk with a smaller white disk on the same point. The disks
            // are spaced at least 0.10w apart with radius 0.045w, so no two flowers overlap.
            for ((pos, col) in flowers) {
                scope.drawCircle(col, w * 0.045f, pos)
                scope.drawCircle(Color.White, w * 0.02f, pos)
            }
        }
        BunnyAccessory.TIARA_PRINCESS -> {
            // Built like the crown but narrower (0.34w to 0.66w), with a taller middle peak at
            // 0.26h; the gem at 0.33h sits below that peak, inside the body.
            val tiara = Path().apply {
                moveTo(w * 0.34f, h * 0.42f)
                lineTo(w * 0.38f, h * 0.32f)
                lineTo(w * 0.45f, h * 0.36f)
                lineTo(w * 0.50f, h * 0.26f)
                lineTo(w * 0.55f, h * 0.36f)
                lineTo(w * 0.62f, h * 0.32f)
                lineTo(w * 0.66f, h * 0.42f)
                close()
            }
            scope.drawPath(tiara, Color(0xFFE2E8F0))
            scope.drawCircle(Color(0xFF06B6D4), w * 0.03f, Offset(w * 0.5f, h * 0.33f))
        }
        BunnyAccessory.GLASSES_HEART -> {
            // Each heart starts at its bottom point (x, 0.65h). One cubic climbs the left lobe to
            // the notch at (x, 0.54h), and the second comes down the right lobe back to the
            // bottom. The x values are the eye centers, so each heart frames an eye. The hearts
            // are stroked only, and a bridge at 0.58h joins them.
            val left = Path().apply {
                moveTo(w * 0.35f, h * 0.65f)
                cubicTo(w * 0.24f, h * 0.57f, w * 0.26f, h * 0.50f, w * 0.35f, h * 0.54f)
                cubicTo(w * 0.44f, h * 0.50f, w * 0.46f, h * 0.57f, w * 0.35f, h * 0.65f)
                close()
            }
            val right = Path().apply {
                moveTo(w * 0.65f, h * 0.65f)
                cubicTo(w * 0.54f, h * 0.57f, w * 0.56f, h * 0.50f, w * 0.65f, h * 0.54f)
                cubicTo(w * 0.74f, h * 0.50f, w * 0.76f, h * 0.57f, w * 0.65f, h * 0.65f)
                close()
            }
            scope.drawPath(left, Color(0xFFE11D48), style = Stroke(width = w * 0.035f))
            scope.drawPath(right, Color(0xFFE11D48), style = Stroke(width = w * 0.035f))
            scope.drawLine(Color(0xFFE11D48), Offset(w * 0.44f, h * 0.58f), Offset(w * 0.56f, h * 0.58f), strokeWidth = w * 0.035f)
        }
        BunnyAccessory.STRAWBERRY_CLIP -> {
            // Two cubics go from the top point (0.30w, 0.40h) down to 0.54h and back, forming a
            // closed drop. The circle at 0.39h covers the top point, and two tiny dots follow on
            // the body.
            val berry = Path().apply {
                moveTo(w * 0.30f, h * 0.40f)
                cubicTo(w * 0.22f, h * 0.42f, w * 0.24f, h * 0.52f, w * 0.30f, h * 0.54f)
                cubicTo(w * 0.36f, h * 0.52f, w * 0.38f, h * 0.42f, w * 0.30f, h * 0.40f)
                close()
            }
            scope.drawPath(berry, Color(0xFFE11D48))
            scope.drawCircle(Color(0xFF22C55E), w * 0.025f, Offset(w * 0.30f, h * 0.39f))
            scope.drawCircle(Color(0xFFFEF08A), w * 0.012f, Offset(w * 0.28f, h * 0.45f))
            scope.drawCircle(Color(0xFFFEF08A), w * 0.012f, Offset(w * 0.32f, h * 0.48f))
        }
        BunnyAccessory.HEADPHONES_LILAC -> {
            // The band is an arc from 0.16w to 0.84w ending at 0.54h. The cups have radius 0.08w
            // at (0.15w, 0.58h) and (0.85w, 0.58h) and are drawn after the band, so they cover its
            // ends; each gets a white center.
            val band = Path().apply {
                moveTo(w * 0.16f, h * 0.54f)
                cubicTo(w * 0.20f, h * 0.28f, w * 0.80f, h * 0.28f, w * 0.84f, h * 0.54f)
            }
            scope.drawPath(band, Color(0xFFA855F7), style = Stroke(width = w * 0.05f, cap = StrokeCap.Round))
            scope.drawCircle(Color(0xFFC084FC), w * 0.08f, Offset(w * 0.15f, h * 0.58f))
            scope.drawCircle(Color.White, w * 0.03f, Offset(w * 0.15f, h * 0.58f))
            scope.drawCircle(Color(0xFFC084FC), w * 0.08f, Offset(w * 0.85f, h * 0.58f))
            scope.drawCircle(Color.White, w * 0.03f, Offset(w * 0.85f, h * 0.58f))
        }
        BunnyAccessory.CHEF_HAT -> {
            val hat = Path().apply {
                moveTo(w * 0.34f, h * 0.42f)
                cubicTo(w * 0.20f, h * 0.30f, w * 0.30f, h * 0.16f, w * 0.42f, h * 0.20f)
                cubicTo(w * 0.50f, h * 0.12f, w * 0.60f, h * 0.16f, w * 0.64f, h * 0.24f)
                cubicTo(w * 0.78f, h * 0.26f, w * 0.72f, h * 0.38f, w * 0.66f, h * 0.42f)
                close()
            }
            scope.drawPath(hat, Color(0xFFF8FAFC))
            scope.drawRoundRect(Color(0xFFE2E8F0), Offset(w * 0.32f, h * 0.40f), Size(w * 0.36f, h * 0.06f), CornerRadius(w * 0.02f))
        }
        BunnyAccessory.BUTTERFLY_PIN -> {
            val pin = Offset(w * 0.72f, h * 0.38f)
            scope.drawCircle(Color(0xFF06B6D4), w * 0.04f, Offset(pin.x - w * 0.03f, pin.y - w * 0.02f))
            scope.drawCircle(Color(0xFF06B6D4), w * 0.04f, Offset(pin.x + w * 0.03f, pin.y - w * 0.02f))
            scope.drawCircle(Color(0xFF22D3EE), w * 0.028f, Offset(pin.x - w * 0.025f, pin.y + w * 0.025f))
            scope.drawCircle(Color(0xFF22D3EE), w * 0.028f, Offset(pin.x + w * 0.025f, pin.y + w * 0.025f))
            scope.drawCircle(Color(0xFF0891B2), w * 0.015f, pin)
        }
        BunnyAccessory.EARMUFFS_CORAL -> {
            // Same layout as HEADPHONES_LILAC, with a slightly flatter band (controls at 0.30h
            // instead of 0.28h) and bigger muffs: radius 0.09w with a 0.05w inner disk.
            val band = Path().apply {
                moveTo(w * 0.16f, h * 0.54f)
                cubicTo(w * 0.20f, h * 0.30f, w * 0.80f, h * 0.30f, w * 0.84f, h * 0.54f)
            }
            scope.drawPath(band, Color(0xFFFB7185), style = Stroke(width = w * 0.04f, cap = StrokeCap.Round))
            scope.drawCircle(Color(0xFFF43F5E), w * 0.09f, Offset(w * 0.15f, h * 0.58f))
            scope.drawCircle(Color(0xFFFFCCD5), w * 0.05f, Offset(w * 0.15f, h * 0.58f))
            scope.drawCircle(Color(0xFFF43F5E), w * 0.09f, Offset(w * 0.85f, h * 0.58f))
            scope.drawCircle(Color(0xFFFFCCD5), w * 0.05f, Offset(w * 0.85f, h * 0.58f))
        }
        BunnyAccessory.STAR_PINS -> {
            // Two identical stars placed symmetrically at 0.28w and 0.72w on the 0.40h line;
            // 0.045w is the outer point radius passed to drawStar.
            drawStar(scope, w * 0.28f, h * 0.40f, w * 0.045f, Color(0xFFFBBF24))
            drawStar(scope, w * 0.72f, h * 0.40f, w * 0.045f, Color(0xFFFBBF24))
        }
        BunnyAccessory.SAMURAI_HELMET -> {
            // The crest triangle runs from an apex at 0.18h to a base at 0.38h. The dark brim from
            // 0.36h to 0.46h is drawn over the crest's base, and the circle at 0.34h overlaps
            // both.
            val helmet = Path().apply {
                moveTo(w * 0.50f, h * 0.18f)
                lineTo(w * 0.35f, h * 0.38f)
                lineTo(w * 0.65f, h * 0.38f)
                close()
            }
            scope.drawPath(helmet, Color(0xFFEAB308))
            scope.drawRoundRect(Color(0xFF1C1917), Offset(w * 0.22f, h * 0.36f), Size(w * 0.56f, h * 0.10f), CornerRadius(w * 0.02f))
            scope.drawCircle(Color(0xFFDC2626), w * 0.035f, Offset(w * 0.5f, h * 0.34f))
        }
        BunnyAccessory.MAGICIAN_TOPHAT -> {
            // A trapezoid from 0.18h to 0.40h, then a band across its lower part from 0.34h to
            // 0.40h, then a wider brim from 0.39h to 0.45h. The brim is drawn last, so it overlaps
            // the band's bottom by 0.01h.
            val hat = Path().apply {
                moveTo(w * 0.32f, h * 0.40f)
                lineTo(w * 0.35f, h * 0.18f)
                lineTo(w * 0.65f, h * 0.18f)
                lineTo(w * 0.68f, h * 0.40f)
                close()
            }
            scope.drawPath(hat, Color(0xFF3B0764))
            scope.drawRoundRect(Color(0xFFF59E0B), Offset(w * 0.33f, h * 0.34f), Size(w * 0.34f, h * 0.06f), CornerRadius(w * 0.01f))
            scope.drawRoundRect(Color(0xFF1E1B4B), Offset(w * 0.20f, h * 0.39f), Size(w * 0.6f, h * 0.06f), CornerRadius(w * 0.02f))
        }
        BunnyAccessory.PILOT_GOGGLES -> {
            // The strap is a straight stroke at 0.45h. Each lens is a 0.09w disk with a 0.06w disk
            // on the same center, leaving a 0.03w rim. The lenses sit at 0.45h, above the eyes at
            // 0.60h.
            val band = Path().apply {
                moveTo(w * 0.18f, h * 0.45f)
                lineTo(w * 0.82f, h * 0.45f)
            }
            scope.drawPath(band, Color(0xFF78350F), style = Stroke(width = w * 0.04f, cap = StrokeCap.Round))
            scope.drawCircle(Color(0xFF94A3B8), w * 0.09f, Offset(w * 0.36f, h * 0.45f))
            scope.drawCircle(Color(0xFF38BDF8), w * 0.06f, Offset(w * 0.36f, h * 0.45f))
            scope.drawCircle(Color(0xFF94A3B8), w * 0.09f, Offset(w * 0.64f, h * 0.45f))
            scope.drawCircle(Color(0xFF38BDF8), w * 0.06f, Offset(w * 0.64f, h * 0.45f))
        }
        BunnyAccessory.VIKING_HORNS -> {
            // Each horn is a crescent: the first cubic sweeps out and up to a tip at 0.16h, and
            // the second returns along an inner curve to a base point 0.08w from the start. The
            // bar drawn afterwards, from 0.40h to 0.46h, covers both horn bases at 0.42h.
            val left = Path().apply {
                moveTo(w * 0.26f, h * 0.42f)
                cubicTo(w * 0.12f, h * 0.35f, w * 0.10f, h * 0.15f, w * 0.20f, h * 0.16f)
                cubicTo(w * 0.20f, h * 0.26f, w * 0.26f, h * 0.35f, w * 0.34f, h * 0.42f)
                close()
            }
            val right = Path().apply {
                moveTo(w * 0.74f, h * 0.42f)
                cubicTo(w * 0.88f, h * 0.35f, w * 0.90f, h * 0.15f, w * 0.80f, h * 0.16f)
                cubicTo(w * 0.80f, h * 0.26f, w * 0.74f, h * 0.35f, w * 0.66f, h * 0.42f)
                close()
            }
            scope.drawPath(left, Color(0xFFFEF3C7))
            scope.drawPath(right, Color(0xFFFEF3C7))
            scope.drawRoundRect(Color(0xFF64748B), Offset(w * 0.22f, h * 0.40f), Size(w * 0.56f, h * 0.06f), CornerRadius(w * 0.02f))
        }
        BunnyAccessory.CYBORG_VISOR -> {
            // The same trapezoid path is filled at alpha 0.85 and then stroked in a second color,
            // so the outline stays sharp over the see-through fill. The white line at 0.58h runs
            // inside it.
            val visor = Path().apply {
                moveTo(w * 0.18f, h * 0.55f)
                lineTo(w * 0.82f, h * 0.55f)
                lineTo(w * 0.76f, h * 0.66f)
                lineTo(w * 0.24f, h * 0.66f)
                close()
            }
            scope.drawPath(visor, Color(0xFF06B6D4).copy(alpha = 0.85f))
            scope.drawPath(visor, Color(0xFF22D3EE), style = Stroke(width = w * 0.03f))
            scope.drawLine(Color.White, Offset(w * 0.25f, h * 0.58f), Offset(w * 0.75f, h * 0.58f), strokeWidth = w * 0.015f)
        }
        BunnyAccessory.ANGEL_HALO -> {
            // The corner radii are 0.24w by 0.06w on a 0.48w by 0.12h rectangle. On a square
            // canvas each radius is exactly half the side, so the rounded rect becomes an ellipse
            // outline from 0.10h to 0.22h, above the head.
            scope.drawRoundRect(
                Color(0xFFFACC15),
                Offset(w * 0.26f, h * 0.10f),
                Size(w * 0.48f, h * 0.12f),
                CornerRadius(w * 0.24f, w * 0.06f),
                style = Stroke(width = w * 0.035f)
            )
        }
        BunnyAccessory.RAINBOW_BOW -> {
            // There are two loops, at 0.28w and 0.42w, each made of three disks on one center
            // drawn largest first (0.07w, 0.05w, 0.03w) so each smaller disk stays visible as a
            // ring. With radius 0.07w the loops touch at 0.35w, and the center disk drawn last
            // sits on that point.
            scope.drawCircle(Color(0xFFEF4444), w * 0.07f, Offset(w * 0.28f, h * 0.40f))
            scope.drawCircle(Color(0xFFF59E0B), w * 0.05f, Offset(w * 0.28f, h * 0.40f))
            scope.drawCircle(Color(0xFF10B981), w * 0.03f, Offset(w * 0.28f, h * 0.40f))
            scope.drawCircle(Color(0xFFEF4444), w * 0.07f, Offset(w * 0.42f, h * 0.40f))
            scope.drawCircle(Color(0xFFF59E0B), w * 0.05f, Offset(w * 0.42f, h * 0.40f))
            scope.drawCircle(Color(0xFF10B981), w * 0.03f, Offset(w * 0.42f, h * 0.40f))
            scope.drawCircle(Color(0xFF3B82F6), w * 0.035f, Offset(w * 0.35f, h * 0.40f))
        }
        BunnyAccessory.CAT_EARS_BAND -> {
            // The band is an arc from 0.20w to 0.80w ending at 0.50h. The two triangles drawn
            // after it point up and outward, to tips at 0.20h.
            val band = Path().apply {
                moveTo(w * 0.20f, h * 0.50f)
                cubicTo(w * 0.25f, h * 0.26f, w * 0.75f, h * 0.26f, w * 0.80f, h * 0.50f)
            }
            scope.drawPath(band, Color(0xFFF472B6), style = Stroke(width = w * 0.04f, cap = StrokeCap.Round))
            val earL = Path().apply {
                moveTo(w * 0.24f, h * 0.38f)
                lineTo(w * 0.20f, h * 0.20f)
                lineTo(w * 0.36f, h * 0.30f)
                close()
            }
            val earR = Path().apply {
                moveTo(w * 0.76f, h * 0.38f)
                lineTo(w * 0.80f, h * 0.20f)
                lineTo(w * 0.64f, h * 0.30f)
                close()
            }
            scope.drawPath(earL, Color(0xFFF472B6))
            scope.drawPath(earR, Color(0xFFF472B6))
        }
        BunnyAccessory.PEARL_NECKLACE -> {
            // x = 0.32w + i * 0.06w gives seven pearls from 0.32w to 0.68w, and with radius 0.03w
            // neighbors just touch. Indices 2 to 4 (0.44w, 0.50w, 0.56w) are lowered by 0.03h, so
            // the strand sags in the middle. Each pearl's thin outline is stroked after its fill
            // so it stays visible.
            for (i in 0 until 7) {
                val x = w * 0.32f + i * (w * 0.06f)
                val y = h * 0.84f + (if (i in 2..4) h * 0.03f else 0f)
                scope.drawCircle(Color.White, w * 0.03f, Offset(x, y))
                scope.drawCircle(Color(0xFFCBD5E1), w * 0.03f, Offset(x, y), style = Stroke(width = w * 0.008f))
            }
        }
        BunnyAccessory.UNICORN_HORN -> {
            // A thin triangle rises from a base running 0.46w to 0.54w at 0.38h to a tip at (0.5w,
            // 0.10h). Two short slanted lines cross it, and the star is centered exactly on the
            // tip.
            val horn = Path().apply {
                moveTo(w * 0.46f, h * 0.38f)
                lineTo(w * 0.50f, h * 0.10f)
                lineTo(w * 0.54f, h * 0.38f)
                close()
            }
            scope.drawPath(horn, Color(0xFFF472B6))
            scope.drawLine(Color(0xFFFEF08A), Offset(w * 0.48f, h * 0.32f), Offset(w * 0.52f, h * 0.30f), strokeWidth = w * 0.02f)
            scope.drawLine(Color(0xFF67E8F9), Offset(w * 0.49f, h * 0.22f), Offset(w * 0.51f, h * 0.20f), strokeWidth = w * 0.02f)
            drawStar(scope, w * 0.50f, h * 0.10f, w * 0.04f, Color(0xFFFDE047))
        }
    }
}

/**
 * Builds a ten-vertex star polygon. Even indices lie on the outer radius and odd ones on the inner
 * radius, 0.45 times the outer, stepping 36 degrees each time, so five points alternate with five
 * notches. Starting at -90 degrees puts vertex 0 at (cx, cy - radius), straight up, because y
 * grows downward on a canvas. For example, radius 4.32 px gives an inner radius of about 1.94 px,
 * and vertex 1 sits at -54 degrees on that inner circle.
 */
private fun drawStar(scope: DrawScope, cx: Float, cy: Float, radius: Float, color: Color) {
    val path = Path()
    val inner = radius * 0.45f
    for (i in 0 until 10) {
        val r = if (i % 2 == 0) radius else inner
        // The angle is worked out in Float degrees and converted to Double radians for Math.cos
        // and Math.sin; the coordinates are then cast back to Float for the Path.
        val angle = Math.toRadians((i * 36f - 90f).toDouble())
        val x = (cx + r * Math.cos(angle)).toFloat()
        val y = (cy + r * Math.sin(angle)).toFloat()
        // The first vertex starts the subpath and the other nine are straight segments; close()
        // after the loop adds the tenth edge back to the top point.
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    scope.drawPath(path, color)
}
