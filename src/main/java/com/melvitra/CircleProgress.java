/*
 * Draws a gauge made of a background arc and a gradient-coloured progress arc spanning totalSweep
 * degrees from startAngle, with optional dial ticks, a numeric value and a title. setCurrentValues
 * clamps a value to 0..maxValue, scales it by degreesPerUnit and animates sweepAngle toward the
 * result. onDraw reads sweepAngle and currentValue and invalidates itself, so each animator step
 * is painted. initPaints derives the arc bounds, the centre and all paints from the size fields,
 * so size setters reach those only when it runs again.
 */
package com.melvitra;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("WrongConstant")
public class CircleProgress extends View {
    /**
     * Degrees of arc per unit of value, totalSweep / maxValue; with the defaults 270 / 60 = 4.5,
     * so a value of 30 sweeps 135 degrees.
     */
    public float degreesPerUnit;
    private boolean showDial;
    private boolean showUnit;
    private boolean showTitle;
    private boolean showValue;
    private Paint backgroundPaint;
    private Paint gradientPaint;
    private String title;
    private Paint tickPaint;
    private Paint descripcionPaint;
    private Paint percentPaint;
    private Paint titlePaint;
    private PaintFlagsDrawFilter drawFilter;

    private ValueAnimator animator;
    private SweepGradient sweepGradient;
    private Matrix gradientMatrix;
    /**
     * Sweep angle at the moment a new value arrives. It is the animation's start, so a value set
     * mid-animation continues from where the arc is.
     */
    private float previousSweep;
    private RectF arcBounds;

    /**
     * These dp fields are computed in instance initializers, which run after the View super
     * constructor, so getContext is already available to dpToPx.
     */
    private final int padding = dpToPx(8);
    private int animDuration = 1000;

    private float bgArcWidth = dpToPx(2);
    private int[] colors = new int[]{Color.parseColor("#FDDB45"),
            Color.parseColor("#FE991F"),
            Color.parseColor("#FF6000")};

    /*标题文字size*/
    private float titleSize = dpToPx(18);

    private float centerX;
    private float centerY;
    public float currentValue = 0;

    public float sweepAngle = 0;

    /**
     * initPaints sets this to 3/5 of the screen width unless setDiameter has set it.
     */
    private int diameter = 0;
    private String hintColor = "#676767";

    /*底部文字size*/
    private float percentSize = dpToPx(18);

    private float tickLength = dpToPx(13);

    /*最大单位*/
    private float maxValue = 60;

    /*外层圆弧宽度*/
    private float progressWidth = dpToPx(10);

    private float subTickLength = dpToPx(5);

    /*默认开始位置*/
    private float startAngle = 135;

    /*圆弧总角度*/
    private float totalSweep = 270;

    /*度量值文字size*/
    private float textSize = dpToPx(60);

    private String bigTickColor = "#111111";
    private String smallTickColor = "#111111";
    private String bgArcColor = "#111111";

    /**
     * Without attributes all show flags stay false, so only the two arcs are drawn; setMaxValues
     * fixes degreesPerUnit at 4.5 from the defaults.
     */
    public CircleProgress(Context context) {
        super(context, null);
        setMaxValues(maxValue);
        initPaints();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs);
        initPaints();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }

    private void animateTo(float from, float angle, int duration) {

        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, angle);
        animator.setDuration(duration);
        animator.setTarget(sweepAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                // currentValue follows the animated angle, so the drawn number counts up or down
                // with the arc instead of jumping to the target.
                currentValue = sweepAngle / degreesPerUnit;
            }
        });
        animator.start();
    }

    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 2 dp at density 2.75 gives 5.5 + 0.5 = 6 px.
        return (int) (density * dp + (dp >= 0 ? 0.5f : -0.5f));
    }

    @SuppressLint("ResourceType")
    private void initAttributes(Context context, AttributeSet attributeSet) {
        // Attributes are read by position in StyleableAttrs.attrIds, so each index here must match
        // that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.attrIds);
        colors = new int[]{
                typedArray.getColor(3, colors[0]),
                typedArray.getColor(4, colors[1]),
                typedArray.getColor(5, colors[2])
        };
        totalSweep = typedArray.getInteger(14, 270);
        bgArcWidth = typedArray.getDimension(1, dpToPx(2));
        progressWidth = typedArray.getDimension(6, dpToPx(10));
        showTitle = typedArray.getBoolean(9, false);
        showValue = typedArray.getBoolean(7, false);
        showUnit = typedArray.getBoolean(10, false);
        showDial = typedArray.getBoolean(8, false);
        title = typedArray.getString(12);
        maxValue = typedArray.getFloat(11, 60);
        setCurrentValues(currentValue);
        setMaxValues(maxValue);
        typedArray.recycle();
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void setIsNeedDial(boolean isNeedDial) {

        this.showDial = isNeedDial;
    }

    private void setIsNeedTitle(boolean isNeedTitle) {

        this.showTitle = isNeedTitle;
    }

    private void setIsNeedUnit(boolean isNeedUnit) {
        this.showUnit = isNeedUnit;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live Paint used for the value text. initPaints replaces it, so a held reference
     * stops affecting drawing after setColors.
     */
    public Paint getDescripcion() {
        return descripcionPaint;
    }

    public Paint getPorcentaje() {
        return percentPaint;
    }

    public Paint getTitulo() {
        return titlePaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (this.showDial) {
            // Forty 9-degree steps make exactly 360 degrees, so the canvas ends unrotated and the
            // arcs below are drawn in their own frame.
            for (int i = 0; i < 40; i++) {
                // Steps 16 to 24 are skipped but still rotated. This leaves a gap of nine
                // positions, from 144 to 216 degrees clockwise from the top, around the arc's
                // bottom opening.
                if (i > 15 && i < 25) {
                    canvas.rotate(9, centerX, centerY);
                    continue;
                }
                // Every fifth position (0, 5, 10, 15, 25, 30, 35) gets a long tick that starts
                // padding beyond the arc's outer stroke edge and reaches tickLength outward.
                if (i % 5 == 0) {
                    tickPaint.setStrokeWidth(dpToPx(2));
                    tickPaint.setColor(Color.parseColor(bigTickColor));
                    float startTickX = centerX;
                    float startTickY = centerY - diameter / 2 - (progressWidth / 2) - padding;
                    float endTickX = centerX;
                    float endTickY = startTickY - tickLength;
                    canvas.drawLine(startTickX, startTickY, endTickX, endTickY, tickPaint);
                } else {
                    tickPaint.setStrokeWidth(dpToPx(1.4F));
                    tickPaint.setColor(Color.parseColor(smallTickColor));
                    float startTickX = centerX;
                    // Short ticks are shifted outward by half the length difference, (13 - 5) / 2
                    // = 4 dp with the defaults, so they sit centred within the long ticks' span.
                    float startTickY = centerY - diameter / 2 - (progressWidth / 2) - padding
                            - (tickLength - subTickLength) / 2;
                    float endTickX = centerX;
                    float endTickY = startTickY - subTickLength;
                    canvas.drawLine(startTickX, startTickY, endTickX, endTickY, tickPaint);
                }
                canvas.rotate(9, centerX, centerY);
            }
        }

        /*画底层背景*/
        canvas.drawArc(arcBounds,
                startAngle,
                totalSweep,
                false,
                backgroundPaint);

        /*旋转渐变，默认左右开口角度均为45度*/
        gradientMatrix.setRotate(130, centerX, centerY);
        // SweepGradient colours start at the 3 o'clock direction; rotating by 130 degrees places
        // the first colour just before the arc start at 135.
        sweepGradient.setLocalMatrix(gradientMatrix);
        gradientPaint.setShader(sweepGradient);
        /*画有色弧度*/
        canvas.drawArc(arcBounds,
                startAngle,
                sweepAngle,
                false,
                gradientPaint);
        /*画度量值*/
        if (showValue)
            canvas.drawText(String.format("%.0f", currentValue), centerX, (centerY + textSize / 2), descripcionPaint);

        /*画上方标题文字*/
        if (showTitle && title != null)
            canvas.drawText(title, centerX, centerY - textSize * 2 / 3, titlePaint);

        /* 终点移动效果需要根据sweepAngle，不断刷新View */
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and reports a fixed square: the arc and its stroke plus
        // tickLength and padding on each side. For example, diameter 648, progressWidth 28,
        // tickLength 36 and padding 22 give 648 + 28 + 72 + 44 = 792 px.
        int size = (int) ((progressWidth + diameter + tickLength * 2 + padding * 2));
        setMeasuredDimension(size, size);
    }

    /**
     * Changes only the current paint. The colour is not stored in bgArcColor, so any later
     * initPaints, such as through setColors, restores the default.
     */
    public void setBarBackground(String color) {
        backgroundPaint.setColor(Color.parseColor(color));

    }

    /**
     * Stored only; backgroundPaint picks up the new width the next time initPaints runs.
     */
    public void setBgArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * Rebuilds every paint, the bounds and the gradient from the stored fields, which also undoes
     * setBarBackground; SweepGradient needs at least two colours.
     */
    public void setColors(int[] colors) {

        this.colors = colors;
        initPaints();
    }

    /*
     * @param angle 当前值，限制在0到最大值之间
     */
    public void setCurrentValues(float angle) {

        // With the defaults, setCurrentValues(75) is clamped to 60 and animates to 270 degrees, a
        // full arc.
        if (angle > maxValue) {
            angle = maxValue;
        }

        if (angle < 0) {
            angle = 0;
        }
        currentValue = angle;
        // Taken from sweepAngle rather than currentValue, so an interrupted animation resumes from
        // the angle on screen.
        previousSweep = sweepAngle;
        animateTo(previousSweep, angle * degreesPerUnit, this.animDuration);
    }

    public void setDiameter(int diameter) {

        // Converted from dp. The arc keeps the top-left corner initPaints gave it and grows from
        // there; the centre and gradient follow it, and the paints stay.
        this.diameter = dpToPx(diameter);
        arcBounds.right = arcBounds.left + this.diameter;
        arcBounds.bottom = arcBounds.top + this.diameter;
        centerX = arcBounds.centerX();
        centerY = arcBounds.centerY();
        sweepGradient = new SweepGradient(centerX, centerY, colors, null);
    }

    public void setHintColor(String hintColor) {

        this.hintColor = hintColor;
        percentPaint.setColor(Color.parseColor(this.hintColor));
        descripcionPaint.setColor(Color.parseColor(this.hintColor));
        titlePaint.setColor(Color.parseColor(this.hintColor));

    }


    public void setHintSize(int hintSize) {

        this.percentSize = hintSize;
    }

    public void setMaxValues(float value) {
        maxValue = value;
        // Must run before setCurrentValues, which scales by this factor.
        degreesPerUnit = totalSweep / maxValue;
    }

    /**
     * onDraw and onMeasure read this directly for tick positions and size, but gradientPaint's
     * stroke width and arcBounds change only when initPaints runs again.
     */
    public void setProgressWidth(int progressWidth) {

        this.progressWidth = progressWidth;
    }


    /**
     * onDraw uses the new size at once for text positions, but descripcionPaint keeps the old text
     * size until initPaints runs again.
     */
    public void setTextSize(int textSize) {

        this.textSize = textSize;
    }

    public void setUnit(String s) {

        invalidate();
    }


    private void initPaints() {
        // A diameter of 0 means none was set; 3/5 of a 1080 px screen gives 648 px.
        if (diameter == 0) {
            diameter = this.getScreenWidth() * 3 / 5;
        }
        arcBounds = new RectF();
        arcBounds.left = progressWidth / 2 + tickLength + padding;
        arcBounds.top = progressWidth / 2 + tickLength + padding;
        // The bounds are inset by half the stroke plus tickLength and padding, so the stroke and
        // ticks stay inside the square that onMeasure reports.
        arcBounds.right = diameter + (progressWidth / 2) + tickLength + padding;
        arcBounds.bottom = diameter + (progressWidth / 2) + tickLength + padding;

        // Equals the centre of arcBounds, the point the ticks rotate around and the gradient
        // sweeps from.
        centerX = (padding + tickLength + (progressWidth + diameter) / 2);
        centerY = (padding + tickLength + (progressWidth + diameter) / 2);

        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor(bigTickColor));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(bgArcWidth);
        backgroundPaint.setColor(Color.parseColor(bgArcColor));
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.STROKE);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStrokeWidth(progressWidth);
        gradientPaint.setColor(Color.GREEN);

        descripcionPaint = new Paint();
        descripcionPaint.setTextSize(textSize);
        descripcionPaint.setColor(Color.parseColor(hintColor));
        descripcionPaint.setTextAlign(Paint.Align.CENTER);

        percentPaint = new Paint();
        percentPaint.setTextSize(percentSize);
        percentPaint.setColor(Color.parseColor(hintColor));
        percentPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(Color.parseColor(hintColor));
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, including the tick
        // paint, which sets neither.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        gradientMatrix = new Matrix();
    }

    /*设置文字、背景和渐变颜色*/
    public void setColorScheme(String textcolor, String donutColor, String[] colors) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, and the
        // array must have at least three entries.
        int[] argbColors = new int[]{
                Color.parseColor(colors[0]),
                Color.parseColor(colors[1]),
                Color.parseColor(colors[2])
        };
        // setColors goes first because its initPaints call would reset the text and background
        // colours set after it.
        this.setColors(argbColors);
        this.setHintColor(textcolor);
        this.setBarBackground(donutColor);
    }
}
