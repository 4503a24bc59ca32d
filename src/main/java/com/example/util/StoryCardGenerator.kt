/*
 * Renders a player's result into a 1080×1920 portrait image and hands it to the platform share
 * sheet. createStoryBitmap paints layers onto one Canvas from back to front: background, rings,
 * corner marks, icon, headings, badge, stat panel and footer. Each later step covers what came
 * before. drawStatRow is the shared helper for the four label/value lines, and both public methods
 * rely on FormatUtils to turn time and numbers into text under the same digit setting. shareStory
 * calls createStoryBitmap, writes the result to the app cache, exposes it through FileProvider and
 * starts a chooser, falling back to a plain-text share if any of those steps throws.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import ir.lorrotia.zopo.R
import java.io.File
import java.io.FileOutputStream

/**
 * Holds no state; every call builds its own Paint objects and bitmap, so nothing carries over
 * between calls.
 */
object StoryCardGenerator {

    /**
     * Returns the bold or regular font from resources, or the platform default of the same weight
     * when getFont returns null or throws, so callers always get a usable Typeface.
     */
    private fun getVazirTypeface(context: Context, isBold: Boolean): Typeface {
        return try {
            val resId = if (isBold) R.font.vazirmatn_bold else R.font.vazirmatn
            ResourcesCompat.getFont(context, resId) ?: if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        } catch (e: Exception) {
            if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    fun createStoryBitmap(
        context: Context,
        username: String,
        level: Int,
        timeMillis: Long,
        accuracy: Float,
        score: Int,
        usePersianDigits: Boolean = false
    ): Bitmap {
        // Fixed pixel size with a 9:16 ratio, and every coordinate below is an absolute pixel in
        // this space, so changing the size means changing those literals too. At 4 bytes per pixel
        // for ARGB_8888 the bitmap takes 1080 × 1920 × 4 = 8,294,400 bytes.
        val width = 1080
        val height = 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val vazirRegular = getVazirTypeface(context, false)
        val vazirBold = getVazirTypeface(context, true)

        // 1. Draw premium multi-stop diagonal background gradient
        val bgPaint = Paint()
        // Runs diagonally from the top-left to the bottom-right corner, with the four colors
        // placed at 0, 35%, 75% and 100% of that line; the stop array must have as many entries as
        // the color array.
        val bgGradient = LinearGradient(
            0f, 0f, width.toFloat(), height.toFloat(),
            intArrayOf(
                Color.parseColor("#090D18"),
                Color.parseColor("#111827"),
                Color.parseColor("#1A102F"),
                Color.parseColor("#06080F")
            ),
            floatArrayOf(0f, 0.35f, 0.75f, 1f),
            Shader.TileMode.CLAMP
        )
        bgPaint.shader = bgGradient
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)

        // 2. Epic Radiating focus circles with holographic stroked tones
        val circleColor = intArrayOf(
            Color.parseColor("#FF3366"), // Rose Pink
            Color.parseColor("#8B5CF6"), // Vibrant Purple
            Color.parseColor("#06B6D4"), // Cyan teal sky
            Color.parseColor("#10B981")  // Mint green
        )
        var ringIndex = 0
        // Radii run 140, 182, …, 518, giving ten rings around (540, 560), the same center as the
        // icon. ringIndex cycles through the four colors and alternates between a thick, more
        // opaque ring on even indices and a thin, fainter one on odd indices.
        for (i in 140..520 step 42) {
            val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            ringPaint.style = Paint.Style.STROKE
            ringPaint.color = circleColor[ringIndex % 4]
            ringPaint.strokeWidth = if (ringIndex % 2 == 0) 4f else 2f
            // alpha is set after color because setting the color replaces the alpha byte; swapping
            // these lines would draw the rings fully opaque.
            ringPaint.alpha = if (ringIndex % 2 == 0) 110 else 50
            canvas.drawCircle(540f, 560f, i.toFloat(), ringPaint)
            ringIndex++
        }

        // 3. Cyberpunk corner square brackets (SCI-FI UI elements)
        val tacticalPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The alpha line below must also follow this color for the same reason. Each corner gets
        // two 120 px strokes that meet 60 px in from both edges.
        tacticalPaint.color = Color.parseColor("#38BDF8") // Electric Blue
        tacticalPaint.style = Paint.Style.STROKE
        tacticalPaint.strokeWidth = 3f
        tacticalPaint.alpha = 90
        
        // Top Left corner
        canvas.drawLine(60f, 60f, 180f, 60f, tacticalPaint)
        canvas.drawLine(60f, 60f, 60f, 180f, tacticalPaint)
        
        // Top Right corner
        canvas.drawLine(1020f, 60f, 900f, 60f, tacticalPaint)
        canvas.drawLine(1020f, 60f, 1020f, 180f, tacticalPaint)
        
        // Bottom Left corner
        canvas.drawLine(60f, 1860f, 180f, 1860f, tacticalPaint)
        canvas.drawLine(60f, 1860f, 60f, 1740f, tacticalPaint)
        
        // Bottom Right corner
        canvas.drawLine(1020f, 1860f, 900f, 1860f, tacticalPaint)
        canvas.drawLine(1020f, 1860f, 1020f, 1740f, tacticalPaint)

        // 4. Draw Zopo Icon with premium halo glow frame
        try {
            val logoBitmapOpt = BitmapFactory.decodeResource(context.resources, R.drawable.img_zopo_icon_1789159283530)
            if (logoBitmapOpt != null) {
                // Drawn at (415, 435) below, this 250 px square has its center at 415 + 125 = 540
                // and 435 + 125 = 560, matching the rings.
                val scaledBitmap = Bitmap.createScaledBitmap(logoBitmapOpt, 250, 250, true)
                
                // Glowing ring around icon
                val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                glowPaint.color = Color.parseColor("#FF5252")
                glowPaint.style = Paint.Style.STROKE
                glowPaint.strokeWidth = 14f
                glowPaint.alpha = 60
                // A 14 px stroke centered on radius 142 covers radii 135 to 149, just outside the
                // core and its gradient edge.
                canvas.drawCircle(540f, 560f, 142f, glowPaint)
                
                // Inner solid core
                val corePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                corePaint.color = Color.parseColor("#0F172A")
                corePaint.style = Paint.Style.FILL
                canvas.drawCircle(540f, 560f, 135f, corePaint)

                // Outer gradient ring
                val outerRingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                // Runs from (540 − 135, 560 − 135) to (540 + 135, 560 + 135), the corner-to-corner
                // diagonal of the ring's bounding square.
                val ringGradient = LinearGradient(
                    405f, 425f, 675f, 695f,
                    intArrayOf(Color.parseColor("#FF3366"), Color.parseColor("#FFD54F")),
                    null,
                    Shader.TileMode.CLAMP
                )
                outerRingPaint.shader = ringGradient
                outerRingPaint.style = Paint.Style.STROKE
                outerRingPaint.strokeWidth = 7f
                canvas.drawCircle(540f, 560f, 135f, outerRingPaint)
                
                // Drawn last in this group so the icon sits above the core fill and rings. The
                // square's half-diagonal is about 177 px, so its corners can reach past the 135 px
                // circle.
                canvas.drawBitmap(scaledBitmap, 415f, 435f, null)
            }
        } catch (e: Exception) {
            // The card is drawn without the icon if the resource fails
        }

        // 5. Draw Glowing Headings
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Spans x 290 to 790, 250 px on each side of the centered text; with CLAMP, glyphs beyond
        // that span take the end colors.
        val titleGradient = LinearGradient(
            290f, 0f, 790f, 0f,
            intArrayOf(Color.parseColor("#FF5252"), Color.parseColor("#FFAB00"), Color.parseColor("#00E676")),
            null,
            Shader.TileMode.CLAMP
        )
        titlePaint.shader = titleGradient
        titlePaint.textSize = 80f
        titlePaint.typeface = vazirBold
        titlePaint.textAlign = Paint.Align.CENTER
        // With CENTER alignment the x value is the text's midpoint and y is the baseline, not the
        // top.
        canvas.drawText("ZOPO | زوپـو", 540f, 195f, titlePaint)

        val subTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        subTitlePaint.color = Color.parseColor("#94A3B8")
        subTitlePaint.textSize = 32f
        subTitlePaint.typeface = vazirRegular
        subTitlePaint.textAlign = Paint.Align.CENTER
        canvas.drawText("چالش تمرکز، سرعت عمل و دقت چرخشی", 540f, 255f, subTitlePaint)

        // 6. Draw Crown / Top headline Badge
        val badgeRect = RectF(200f, 850f, 880f, 930f)
        val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        badgePaint.color = Color.parseColor("#0F2027")
        badgePaint.style = Paint.Style.FILL
        canvas.drawRoundRect(badgeRect, 40f, 40f, badgePaint)
        
        val badgeStroke = Paint(Paint.ANTI_ALIAS_FLAG)
        val badgeLineGradient = LinearGradient(
            badgeRect.left, 0f, badgeRect.right, 0f,
            intArrayOf(Color.parseColor("#00F2FE"), Color.parseColor("#4FACFE")),
            null,
            Shader.TileMode.CLAMP
        )
        badgeStroke.shader = badgeLineGradient
        badgeStroke.style = Paint.Style.STROKE
        badgeStroke.strokeWidth = 3.5f
        canvas.drawRoundRect(badgeRect, 40f, 40f, badgeStroke)

        val badgeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        badgeTextPaint.color = Color.parseColor("#E0F2FE")
        badgeTextPaint.textSize = 38f
        badgeTextPaint.typeface = vazirBold
        badgeTextPaint.textAlign = Paint.Align.CENTER
        // A blank or whitespace-only name, or exactly "Player" (case-sensitive), is replaced by a
        // fixed label. Any other name is drawn as given and is not shortened, so a long one can
        // run past the badge edges.
        val finalUsername = if (username.isBlank() || username == "Player") "بازیکن برتر" else username
        canvas.drawText("👑 رکورد رسمی: $finalUsername", 540f, 905f, badgeTextPaint)

        // 7. Draw Main Score Result Panel
        val resultBox = RectF(90f, 960f, 990f, 1530f)
        val resultBoxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Start and end share the same x, so the color changes only from the panel's top (960) to
        // its bottom (1530).
        val boxBgGradient = LinearGradient(
            resultBox.left, resultBox.top, resultBox.left, resultBox.bottom,
            intArrayOf(Color.parseColor("#1A2035"), Color.parseColor("#111827")),
            null,
            Shader.TileMode.CLAMP
        )
        resultBoxPaint.shader = boxBgGradient
        resultBoxPaint.style = Paint.Style.FILL
        canvas.drawRoundRect(resultBox, 36f, 36f, resultBoxPaint)

        val boxStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val strokeLineGradient = LinearGradient(
            resultBox.left, resultBox.top, resultBox.right, resultBox.bottom,
            intArrayOf(Color.parseColor("#FF5252"), Color.parseColor("#38BDF8"), Color.parseColor("#10B981")),
            null,
            Shader.TileMode.CLAMP
        )
        boxStrokePaint.shader = strokeLineGradient
        boxStrokePaint.style = Paint.Style.STROKE
        boxStrokePaint.strokeWidth = 4f
        canvas.drawRoundRect(resultBox, 36f, 36f, boxStrokePaint)

        // Divider Lines inside the panel
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.color = Color.parseColor("#334155")
        linePaint.strokeWidth = 1.5f
        linePaint.alpha = 80
        // Dividers sit at 1100, 1200, 1300 and 1400. Each stat row's baseline below is 40 px above
        // one of them, so moving a row means moving its divider.
        canvas.drawLine(140f, 1100f, 940f, 1100f, linePaint)
        canvas.drawLine(140f, 1200f, 940f, 1200f, linePaint)
        canvas.drawLine(140f, 1300f, 940f, 1300f, linePaint)
        canvas.drawLine(140f, 1400f, 940f, 1400f, linePaint)

        // 8. Draw the metrics / stats in right-to-left structure
        val timeString = FormatUtils.formatTime(timeMillis, usePersianDigits)
        val levelString = FormatUtils.formatNumber(level, usePersianDigits)
        val scoreString = FormatUtils.formatNumber(score, usePersianDigits)
        val accuracyString = FormatUtils.formatAccuracy(accuracy, usePersianDigits)

        // A fixed word is appended after the level number; the other rows show their formatted
        // value alone.
        drawStatRow(canvas, "مرحله فتح شده:", "$levelString عدد", 1060f, Color.parseColor("#38BDF8"), vazirRegular, vazirBold)
        drawStatRow(canvas, "زمان ثبت شده:", timeString, 1160f, Color.parseColor("#FF5252"), vazirRegular, vazirBold)
        drawStatRow(canvas, "دقت لمس دایره:", accuracyString, 1260f, Color.parseColor("#10B981"), vazirRegular, vazirBold)
        drawStatRow(canvas, "امتیاز کل چالش:", scoreString, 1360f, Color.parseColor("#FFD54F"), vazirRegular, vazirBold)

        // 9. Draw Catchy Call to action inside results box
        val ctaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient covers x 340 to 740 around the centered line. Its baseline at 1475 falls
        // between the last divider (1400) and the panel bottom (1530).
        val ctaGradient = LinearGradient(
            340f, 0f, 740f, 0f,
            intArrayOf(Color.parseColor("#FFD54F"), Color.parseColor("#FF6D00")),
            null,
            Shader.TileMode.CLAMP
        )
        ctaPaint.shader = ctaGradient
        ctaPaint.textSize = 36f
        ctaPaint.typeface = vazirBold
        ctaPaint.textAlign = Paint.Align.CENTER
        canvas.drawText("«جرأت داری رکورد من رو بزنی؟! بیا تو بازی!» 🔥", 540f, 1475f, ctaPaint)

        // 10. Draw Footer banner
        val footerBanner = RectF(180f, 1610f, 900f, 1715f)
        val footBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val footBgGradient = LinearGradient(
            footerBanner.left, 0f, footerBanner.right, 0f,
            intArrayOf(Color.parseColor("#1E1B4B"), Color.parseColor("#0F172A")),
            null,
            Shader.TileMode.CLAMP
        )
        footBgPaint.shader = footBgGradient
        footBgPaint.style = Paint.Style.FILL
        canvas.drawRoundRect(footerBanner, 45f, 45f, footBgPaint)

        val footStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        footStrokePaint.color = Color.parseColor("#818CF8")
        footStrokePaint.style = Paint.Style.STROKE
        footStrokePaint.strokeWidth = 3f
        canvas.drawRoundRect(footerBanner, 45f, 45f, footStrokePaint)

        val footerTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        footerTextPaint.color = Color.parseColor("#A5B4FC")
        footerTextPaint.textSize = 38f
        footerTextPaint.typeface = vazirBold
        footerTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText("⚡ ZOPO ARCADIA CHALLENGE ⚡", 540f, 1675f, footerTextPaint)

        // Download source and website line
        val webPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        webPaint.color = Color.parseColor("#94A3B8")
        webPaint.textSize = 28f
        webPaint.typeface = vazirRegular
        webPaint.textAlign = Paint.Align.CENTER
        // The baseline at 1775 puts this line below the footer banner (which ends at 1715) and
        // between the bottom corner brackets, whose vertical strokes run from y 1740 to 1860 at x
        // 60 and 1020.
        canvas.drawText("دانلود از کافه بازار • وبسایت رسمی: zopo-game.example/zopo", 540f, 1775f, webPaint)

        // The caller owns the returned bitmap; nothing here keeps a reference to it.
        return bitmap
    }

    /**
     * Draws one right-to-left row: the label's right edge is fixed at x 900 and the value's left
     * edge at x 180. Labels therefore grow leftward and values rightward from opposite sides of
     * the panel, and since neither is measured, a long pair can meet in the middle.
     */
    private fun drawStatRow(
        canvas: Canvas,
        label: String,
        value: String,
        y: Float,
        valColor: Int,
        normalTypeface: Typeface,
        boldTypeface: Typeface
    ) {
        val lblPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        lblPaint.color = Color.parseColor("#94A3B8")
        lblPaint.textSize = 38f
        lblPaint.typeface = normalTypeface
        lblPaint.textAlign = Paint.Align.RIGHT
        
        val valPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        valPaint.color = valColor
        valPaint.textSize = 42f
        valPaint.typeface = boldTypeface
        valPaint.textAlign = Paint.Align.LEFT
        
        canvas.drawText(label, 900f, y, lblPaint)
        canvas.drawText(value, 180f, y, valPaint)
    }

    fun shareStory(
        context: Context,
        username: String,
        level: Int,
        timeMillis: Long,
        accuracy: Float,
        score: Int,
        usePersianDigits: Boolean = false,
        onlyImage: Boolean = false
    ) {
        // Every step from drawing to startActivity sits inside this try, so any failure there
        // switches to the text-only share in the catch block.
        try {
            val bitmap = createStoryBitmap(context, username, level, timeMillis, accuracy, score, usePersianDigits)
            
            // Save bitmap to cache
            val imagesDir = File(context.cacheDir, "images")
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // throws and the catch branch runs.
            imagesDir.mkdirs()
            // The file name is fixed, so each share overwrites the previous image in the cache.
            val file = File(imagesDir, "zopo_record_story.png")
            // use closes the stream even if compress throws. PNG is lossless, so the quality
            // argument of 100 has no effect on the output.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
            
            // The authority must match a FileProvider declared for this package whose paths
            // include the cache images folder. Otherwise getUriForFile throws
            // IllegalArgumentException and the text fallback is used.
            val shareUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            
            // With onlyImage set, the intent carries just the image and no EXTRA_TEXT.
            val message = if (onlyImage) null else {
                val timeString = FormatUtils.formatTime(timeMillis, usePersianDigits)
                // Uses String.format with one decimal place in the default locale rather than
                // FormatUtils, so 87.456 gives "87.5". Level and score are inserted as plain
                // integers.
                val accuracyString = "%.1f".format(accuracy)
                """
                    🔥 چالش سرعت عمل و تمرکز زوپو (ZOPO)!
                    👑 بازیکن: $username
                    ⚡ رکورد مرحله $level: $timeString
                    🎯 دقت: $accuracyString% | امتیاز: $score

                    جرأت داری بیای رکورد من رو بزنی و تو لیدربورد آنلاین اول شی؟! 🏆
                    🌐 دانلود و اطلاعات بازی: https://zopo-game.example/zopo
                """.trimIndent()
            }
            
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, shareUri)
                if (message != null) {
                    putExtra(Intent.EXTRA_TEXT, message)
                }
                // Grants the app chosen from the sheet read access to the content URI for this
                // intent.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            
            val chooser = Intent.createChooser(shareIntent, "دعوت دوستان و اشتراک رکورد در شبکه‌های اجتماعی")
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            // The text-only fallback carries the name, level and time, but no image, accuracy or
            // score. An exception thrown by this branch's own startActivity is not caught and
            // reaches the caller.
            val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                    Intent.EXTRA_TEXT,
                    """
                        🔥 چالش رکورد بازی زوپو (ZOPO)!
                        بازیکن $username مرحله $level رو در زمان ${FormatUtils.formatTime(timeMillis, usePersianDigits)} فتح کرد!
                        می‌تونی رکوردش رو بشکونی؟!
                        🌐 دانلود و اطلاعات بازی: https://zopo-game.example/zopo
                    """.trimIndent()
                )
            }
            val chooser = Intent.createChooser(fallbackIntent, "اشتراک رکورد")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        }
    }
}
