/*
 * Draws a line chart of DataPoint values with a gradient fill under the line, five labelled
 * horizontal grid lines, and a touch marker. setData replaces the list and redraws. onTouchEvent
 * stores the finger's x and resets it to -1 on release. onDraw maps that x to the sample at or to
 * the left of the finger and draws a vertical line, a dot and a value/time label there. All
 * geometry is recomputed on every draw from the view size and fixed pixel paddings.
 */
package com.example.jackbot

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#b08d57")
        strokeWidth = 6f
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 25
        strokeWidth = 2f
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#8f8b80")
        textSize = 24f
        textAlign = Paint.Align.RIGHT
    }

    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * Stays empty until setData is called, and onDraw draws nothing while there are fewer than two
     * points.
     */
    private var dataPoints: List<DataPoint> = emptyList()
    /**
     * -1 means no active touch; it lies left of paddingLeft, so onDraw's range check skips the
     * marker.
     */
    private var touchX: Float = -1f
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun setData(points: List<DataPoint>) {
        dataPoints = points
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                touchX = event.x
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchX = -1f
                invalidate()
            }
        }
        // Returning true claims the gesture so MOVE, UP and CANCEL events keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With fewer than two points, size - 1 would be zero in the x-position divisions below.
        if (dataPoints.size < 2) return

        val w = width.toFloat()
        val h = height.toFloat()
        val paddingLeft = 100f
        val paddingRight = 40f
        val paddingTop = 40f
        val paddingBottom = 60f

        val chartW = w - paddingLeft - paddingRight
        val chartH = h - paddingTop - paddingBottom

        val minVal = dataPoints.minOf { it.value }
        val maxVal = dataPoints.maxOf { it.value }
        // The scale spans 120% of the data range and starts 10% below the minimum, leaving a
        // margin above and below the line; flat data gets a fixed span of 10. Example: values
        // 20..30 give range 12, startVal 18.8 and a top of 30.8.
        val range = if (maxVal == minVal) 10f else (maxVal - minVal) * 1.2f
        val startVal = minVal - (range * 0.1f)

        // Draw Grid Lines & Labels
        val gridLines = 5
        for (i in 0 until gridLines) {
            // i = 0 is the bottom edge (paddingTop + chartH) and i = 4 is the top, so labels rise
            // from startVal to startVal + range.
            val y = paddingTop + (chartH - (i * chartH / (gridLines - 1)))
            canvas.drawLine(paddingLeft, y, w - paddingRight, y, gridPaint)

            val value = startVal + (i * range / (gridLines - 1))
            val labelText = String.format(Locale.getDefault(), "%.1f", value)
            canvas.drawText(labelText, paddingLeft - 10f, y + 8f, textPaint)
        }

        // Plotting
        val path = Path()
        val fillPath = Path()

        dataPoints.forEachIndexed { i, point ->
            val x = paddingLeft + (i.toFloat() / (dataPoints.size - 1) * chartW)
            val y = paddingTop + chartH - (((point.value - startVal) / range) * chartH)

            if (i == 0) {
                path.moveTo(x, y)
                // The fill path starts on the baseline, follows the line, then drops back to the
                // baseline at the last point before closing.
                fillPath.moveTo(x, paddingTop + chartH)
                fillPath.lineTo(x, y)
            } else {
                path.lineTo(x, y)
                fillPath.lineTo(x, y)
            }
            
            if (i == dataPoints.size - 1) {
                fillPath.lineTo(x, paddingTop + chartH)
                fillPath.close()
            }
        }

        // Gradient Fill
        val shader = LinearGradient(
            0f, paddingTop, 0f, paddingTop + chartH,
            Color.parseColor("#b08d57"), Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        fillPaint.shader = shader
        // Alpha 60 of 255 dims the gradient, which fades from the line colour at the top to
        // transparent at the baseline.
        fillPaint.alpha = 60
        canvas.drawPath(fillPath, fillPaint)

        // Draw Line
        canvas.drawPath(path, linePaint)

        // Draw Touch Marker
        if (touchX in paddingLeft..(w - paddingRight)) {
            val relativeX = touchX - paddingLeft
            // Example: 5 points, chartW 400 and a touch 250 px into the chart give 250 / 400 * 4 =
            // 2.5, truncated to index 2, so the marker snaps to that point's x.
            val index = ((relativeX / chartW) * (dataPoints.size - 1)).toInt()
                .coerceIn(0, dataPoints.size - 1)
            val point = dataPoints[index]
            
            val x = paddingLeft + (index.toFloat() / (dataPoints.size - 1) * chartW)
            val y = paddingTop + chartH - (((point.value - startVal) / range) * chartH)

            // Vertical line
            canvas.drawLine(x, paddingTop, x, paddingTop + chartH, gridPaint)
            
            // Dot
            canvas.drawCircle(x, y, 10f, markerPaint)
            
            // Label
            val info = "${point.value} @ ${timeFormat.format(Date(point.timestamp))}"
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(info, x, paddingTop - 10f, textPaint)
            // Restores right alignment, because the same paint draws the axis labels on the next
            // draw.
            textPaint.textAlign = Paint.Align.RIGHT
        }
    }
}
