/*
 * A 200×200 colour wheel: a ring shaded by a sweep gradient around the centre, and a disc in the
 * middle showing the current colour. A touch or drag outside the disc sets the disc colour by
 * interpolating the ring colours at the touch angle. A press that starts and ends inside the disc
 * reports the disc colour to the listener, and an outline ring shows while that press is held.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

final class ColorWheelView extends View
{
	private ColorChoiceListener listener;
    private Paint ringPaint;
    private boolean centerHighlighted;
    private Paint centerPaint;
    private boolean centerTouched;
    /**
     * Ring colours in sweep order. Red appears first and last, so the ring closes without a seam,
     * and onTouchEvent interpolates across these same stops.
     */
    private final int sweepColors[];

    ColorWheelView(Context context, ColorChoiceListener listener, int initialColor)
    {
        super(context);
        this.listener = listener;
        sweepColors = (new int[] {
            Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.WHITE, Color.BLACK, Color.RED
        });
        // Centred at (0,0) because onDraw translates the canvas to the view centre before drawing.
        SweepGradient sweepgradient = new SweepGradient(0.0F, 0.0F, sweepColors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(sweepgradient);
        ringPaint.setStyle(android.graphics.Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32F);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(initialColor);
        centerPaint.setStrokeWidth(5F);
    }

    /**
     * Rounds i + (j − i)·f; for example, lerp(0, 255, 0.5f) gives round(127.5) = 128.
     */
    private static int lerp(int i, int j, float f)
    {
        float f1 = (j - i) * f;
        int k = Math.round(f1) + i;
        return k;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        // Radius 84, so the 32-pixel stroke spans radii 68 to 100 and reaches the view edge.
        float f = 100F - 0.5F * ringPaint.getStrokeWidth();
        canvas.translate(100F, 100F);
        float f1 = f;
        float f2 = -f;
        RectF rectf = new RectF(f2, f2, f1, f1);
        canvas.drawOval(rectf, ringPaint);
        canvas.drawCircle(0F, 0F, 32F, centerPaint);
        // The outline ring has radius 37 (32 plus the 5-pixel stroke). It is fully opaque while
        // the finger is over the disc and half transparent once it moves off.
        if(centerTouched)
        {
            int i = centerPaint.getColor();
            centerPaint.setStyle(android.graphics.Paint.Style.STROKE);
            if(centerHighlighted)
            {
                centerPaint.setAlpha(255);
            } else
            {
                centerPaint.setAlpha(128);
            }
            float f3 = 32F + centerPaint.getStrokeWidth();
            canvas.drawCircle(0F, 0F, f3, centerPaint);
            centerPaint.setStyle(android.graphics.Paint.Style.FILL);
            // Restoring the saved colour also undoes the alpha set by setAlpha.
            centerPaint.setColor(i);
        }
    }

    @Override
    protected final void onMeasure(int i, int j)
    {
        setMeasuredDimension(200, 200);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent)
    {
        float f = motionevent.getX() - 100F;
        float f1 = motionevent.getY() - 100F;
        boolean flag;
        // Within radius 32 of the centre counts as the disc. Any other point, even a corner
        // outside the ring, picks by angle alone.
        if(Math.sqrt(f * f + f1 * f1) <= 32D)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        switch(motionevent.getAction())
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            centerTouched = flag;
            if(centerTouched)
            {
                centerHighlighted = true;
                invalidate();
                break;
            }
            // a touch outside the centre picks a colour from the ring right away

        case MotionEvent.ACTION_MOVE:
            if(centerTouched)
            {
                if(centerHighlighted != flag)
                {
                    centerHighlighted = flag;
                    invalidate();
                }
            } else
            {
                // The angle maps to 0–1, starting at the right and turning clockwise on screen,
                // the same way the sweep runs. For example, a touch straight below gives 0.25, so
                // f3 = 2.0 and the colour is exactly BLUE.
                float f2 = (float)Math.atan2(f1, f) / 6.283185F;
                if(f2 < 0.0F)
                {
                    f2++;
                }
                Paint paint = centerPaint;
                int ai[] = sweepColors;
                int i;
                if(f2 <= 0.0F)
                {
                    i = ai[0];
                } else
                if(f2 >= 1.0F)
                {
                    i = ai[ai.length - 1];
                } else
                {
                    float f3 = f2 * (float)(ai.length - 1);
                    int j = (int)f3;
                    float f4 = f3 - (float)j;
                    int k = ai[j];
                    int l = ai[j + 1];
                    int i1 = Color.alpha(k);
                    int j1 = Color.alpha(l);
                    int k1 = lerp(i1, j1, f4);
                    int l1 = Color.red(k);
                    int i2 = Color.red(l);
                    int j2 = lerp(l1, i2, f4);
                    int k2 = Color.green(k);
                    int l2 = Color.green(l);
                    int i3 = lerp(k2, l2, f4);
                    int j3 = Color.blue(k);
                    int k3 = Color.blue(l);
                    int l3 = lerp(j3, k3, f4);
                    i = Color.argb(k1, j2, i3, l3);
                }
                paint.setColor(i);
                invalidate();
            }
            break;

        case MotionEvent.ACTION_UP:
            // The colour is reported only if the press began on the disc and the finger lifts
            // there; dragging off and releasing cancels.
            if(centerTouched)
            {
                if(flag)
                {
                    listener.onColorSelected("", centerPaint.getColor());
                }
                centerTouched = false;
                invalidate();
            }
            break;
        }
        return true;
    }
}
