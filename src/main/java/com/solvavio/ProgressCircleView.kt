/*
 * Draws a circular progress arc with a dot at its leading end, sized as a square that fits the
 * measured space. Progress is a sweep in degrees starting at startAngle, where -90 is the top.
 * setAngle either jumps straight to a value or animates to it through the "progress" property.
 * Size setters take density-independent values and convert them to pixels before updating the
 * paints and redrawing.
 */
package com.solvavio

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin

class ProgressCircleView @JvmOverloads constructor(
  context: Context,
  private var strokeWidth: Float = 4f,
  private var progress: Float = 0f,
  private var startAngle: Int = -90,
  private var color: Int = Color.DKGRAY,
  private var duration: Long = 0,
  private var dotWidth: Float = 10f,
  private var dotBorderColor: Int = Color.DKGRAY,
  private var borderWidth: Float = 4f
) : View(context) {
  private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  /**
   * Lazy, so the dot copies the arc colour and border width in force at its first use. setColor
   * and setBorderWidth keep it in step afterwards.
   */
  private val dotPaint by lazy {
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.FILL_AND_STROKE
      strokeWidth = borderWidth
      color = arcPaint.color
    }
  }
  private val dotStrokePaint by lazy {
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeWidth = borderWidth
      color = dotBorderColor
    }
  }
  /**
   * Set in onMeasure and inset by half the stroke width, so the stroke is not clipped at the
   * view's edges.
   */
  private val arcBounds = RectF()
  /**
   * Becomes true on the first draw. setAngle uses it to decide whether to animate.
   */
  private var hasDrawn = false

  init {
    arcPaint.color = color
    arcPaint.style = Paint.Style.STROKE
    arcPaint.strokeWidth = strokeWidth
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    hasDrawn = true

    canvas.drawArc(
      arcBounds,
      startAngle.toFloat(),
      progress,
      false,
      arcPaint
    )

    // The dot sits on the arc's ellipse at startAngle + progress. For example, with -90 and 90 the
    // angle is 0, so the dot lands at the right-hand middle of the bounds.
    val dotX = arcBounds.centerX() + (arcBounds.width() / 2) * cos(Math.toRadians((startAngle + progress).toDouble())).toFloat()
    val dotY = arcBounds.centerY() + (arcBounds.height() / 2) * sin(Math.toRadians((startAngle + progress).toDouble())).toFloat()

    canvas.drawCircle(
      dotX,
      dotY,
      dotWidth,
      dotPaint
    )

    // The border pass is drawn after the fill, so it stays visible on top of it.
    canvas.drawCircle(
      dotX,
      dotY,
      dotWidth,
      dotStrokePaint
    )
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val defaultHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
    val defaultWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
    // Taking the smaller side keeps the view square. For example, 300 by 200 measures as 200 by
    // 200.
    val dimension = Math.min(defaultWidth, defaultHeight)

    setMeasuredDimension(dimension, dimension)

    // With dimension 100 and stroke 4, the bounds run from 2 to 98.
    arcBounds.set(
      strokeWidth / 2f,
      strokeWidth / 2f,
      dimension.toFloat() - strokeWidth / 2f,
      dimension.toFloat() - strokeWidth / 2f
    )
  }

  fun setAngle(angle: Float) {
    // Animate only when a duration is set and the view has been drawn or the angle is small
    if (duration == 0L || (!hasDrawn && angle > 6)) {
      // For example, with a duration of 500, a value of 90 set before the first draw appears at
      // once, without animation.
      setProgress(angle)
    } else {
      setClockwiseAnimationProgress(angle)
    }
  }

  fun setBorderWidth(width: Float) {
    // At density 3, a width of 2 becomes 6 pixels for both dot paints.
    borderWidth = width * resources.displayMetrics.density
    dotStrokePaint.strokeWidth = width * resources.displayMetrics.density
    dotPaint.strokeWidth = borderWidth

    invalidate()
    requestLayout()
  }

  fun setColor(color: Any) {
    // Strings go through Color.parseColor, which throws for values it cannot parse. Values that
    // are neither String nor Int keep the current colour.
    this.color = when (color) {
      is String -> Color.parseColor(color)
      is Int -> color
      else -> this.color
    }

    arcPaint.color = this.color
    dotPaint.color = this.color

    invalidate()
    requestLayout()
  }

  fun setDotBorderColor(borderColor: Any) {
    this.dotBorderColor = when (borderColor) {
      is String -> Color.parseColor(borderColor)
      is Int -> borderColor
      else -> this.dotBorderColor
    }

    dotStrokePaint.color = this.dotBorderColor

    invalidate()
    requestLayout()
  }

  fun setDotWidth(width: Float) {
    dotWidth = width * resources.displayMetrics.density

    invalidate()
    requestLayout()
  }

  fun setDuration(duration: Long) {
    this.duration = duration
  }

  /**
   * ObjectAnimator finds this setter through the "progress" property name, so renaming it breaks
   * the animation.
   */
  fun setProgress(progress: Float) {
    this.progress = progress
    invalidate()
  }

  fun setStrokeWidth(strokeWidth: Float) {
    // Adds half a pixel after scaling. For example, 4 at density 2 gives 8.5.
    this.strokeWidth = (strokeWidth * resources.displayMetrics.density) + 0.5f

    arcPaint.strokeWidth = this.strokeWidth

    invalidate()
    requestLayout()
  }

  private fun setClockwiseAnimationProgress(progress: Float) {
    val animator = ObjectAnimator.ofFloat(
      this,
      "progress",
      if (this.progress > progress) 0f else this.progress,
      progress
    )

    animator.duration = duration
    // Auto-cancel stops any earlier running progress animation on this view, so overlapping
    // updates do not fight.
    animator.setAutoCancel(true)
    animator.interpolator = LinearInterpolator()
    animator.start()
  }

  companion object
}
