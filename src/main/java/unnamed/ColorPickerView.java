/*
 * Colour picker drawn at fixed pixel positions. A 256-step hue strip runs along the top at y 0–40,
 * a 256×256 shade square sits at y 50–306, and below them are a Confirm box and a Cancel box, all
 * starting at x=10. A touch on the strip sets hue and rebuilds the gradient array. A touch on the
 * square picks a shade from that array. The boxes report either the selected colour or the
 * original colour to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import eir.dialer.R;

final class ColorPickerView extends View
{
	private Paint paint;
	private ColorChoiceListener listener;
	/**
	 * The colour the Cancel box shows and reports; it comes from defaultColor, not initialColor.
	 */
	private int originalColor;
	private int selectedColor;
	/**
	 * Last touch inside the square, in view pixels; 0 in either coordinate means no marker is
	 * drawn.
	 */
	private int markerX;
	private int markerY;
	private float hue;
	/**
	 * 258 strip colours in six ramps of 43 each; onDraw shows only the first 256.
	 */
	private final int palette[];
	/**
	 * 256×256 shades at index row·256 + column. Row 0 runs from white to the hue colour, and each
	 * lower row is darker.
	 */
	private int gradient[];

	ColorPickerView(Context context, ColorChoiceListener listener, int initialColor, int defaultColor)
	{
		super(context);
		hue = 0.0F;
		markerX = 0;
		markerY = 0;
		palette = new int[258];
		gradient = new int[65536];
		this.listener = listener;
		originalColor = defaultColor;
		float af[] = new float[3];
		// Only the hue of the initial colour is kept for the gradient. The selected colour starts
		// as the exact initial colour even if the square holds no such shade.
		Color.colorToHSV(initialColor, af);
		hue = af[0];
		buildGradient();
		selectedColor = initialColor;
		// hue strip: six colour ramps of 43 steps each
		int k = 0;
		for(float f1 = 0.0F; f1 < 256F; f1 += 6F)
		{
			palette[k] = Color.rgb(255, 0, (int)f1);
			k++;
		}
		for(float f3 = 0.0F; f3 < 256F; f3 += 6F)
		{
			palette[k] = Color.rgb(255 - (int)f3, 0, 255);
			k++;
		}
		for(float f5 = 0.0F; f5 < 256F; f5 += 6F)
		{
			palette[k] = Color.rgb(0, (int)f5, 255);
			k++;
		}
		for(float f7 = 0.0F; f7 < 256F; f7 += 6F)
		{
			palette[k] = Color.rgb(0, 255, 255 - (int)f7);
			k++;
		}
		for(float f9 = 0.0F; f9 < 256F; f9 += 6F)
		{
			palette[k] = Color.rgb((int)f9, 255, 0);
			k++;
		}
		for(float f11 = 0.0F; f11 < 256F; f11 += 6F)
		{
			palette[k] = Color.rgb(255, 255 - (int)f11, 0);
			k++;
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14F);
	}

	private void buildGradient()
	{
		// Stays pure red if j falls outside 0–257.
		int i = Color.rgb(255, 0, 0);
		// For example, hue 0 gives j=255, which is step 40 of the sixth ramp (it starts at 215),
		// so f=240 and the colour is rgb(255,15,0). Hue 360 gives j=0, pure red.
		int j = 255 - (int)(hue * 255F / 360F);
		int k = 0;
		// find the strip colour at the current hue, in the same order as the palette
		search:
		{
			for(float f = 0.0F; f < 256F; f += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb(255, 0, (int)f);
					break search;
				}
			}
			for(float f1 = 0.0F; f1 < 256F; f1 += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb(255 - (int)f1, 0, 255);
					break search;
				}
			}
			for(float f2 = 0.0F; f2 < 256F; f2 += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb(0, (int)f2, 255);
					break search;
				}
			}
			for(float f3 = 0.0F; f3 < 256F; f3 += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb(0, 255, 255 - (int)f3);
					break search;
				}
			}
			for(float f4 = 0.0F; f4 < 256F; f4 += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb((int)f4, 255, 0);
					break search;
				}
			}
			for(float f5 = 0.0F; f5 < 256F; f5 += 6F, k++)
			{
				if(k == j)
				{
					i = Color.rgb(255, 255 - (int)f5, 0);
					break search;
				}
			}
		}
		// ai keeps row 0, and each later row j1 scales it by (255 − j1)/255. For pure red, row 128
		// at column 255 is rgb(127,0,0).
		int ai[] = new int[256];
		int i1 = 0;
		for(int j1 = 0; j1 < 256; j1++)
		{
			for(int k1 = 0; k1 < 256; k1++)
			{
				if(j1 == 0)
				{
					// Column k1 blends from white at 0 to the strip colour at 255.
					gradient[i1] = Color.rgb(255 - (255 - Color.red(i)) * k1 / 255, 255 - (255 - Color.green(i)) * k1 / 255, 255 - (255 - Color.blue(i)) * k1 / 255);
					ai[k1] = gradient[i1];
				} else
				{
					gradient[i1] = Color.rgb((255 - j1) * Color.red(ai[k1]) / 255, (255 - j1) * Color.green(ai[k1]) / 255, (255 - j1) * Color.blue(ai[k1]) / 255);
				}
				i1++;
			}
		}
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		// Strip index of the current hue; that line is drawn black and 3 pixels wide.
		int i = 255 - (int)(hue * 255F / 360F);
		int j = 0;
		do
		{
			if(j >= 256)
			{
				for(int j1 = 0; j1 < 256; j1++)
				{
					int ai[] = new int[2];
					ai[0] = gradient[j1];
					ai[1] = -16777216;
					// Each square column is drawn as a vertical blend from its row-0 colour to
					// opaque black, which roughly matches the darkened rows stored in gradient.
					LinearGradient lineargradient = new LinearGradient(0.0F, 50F, 0.0F, 306F, ai, null, Shader.TileMode.REPEAT);
					paint.setShader(lineargradient);
					canvas.drawLine(10 + j1, 50F, 10 + j1, 306F, paint);
				}

				break;
			}
			if(i == j)
			{
				paint.setColor(-16777216);
				paint.setStrokeWidth(3F);
			} else
			{
				paint.setColor(palette[j]);
				paint.setStrokeWidth(1.0F);
			}
			canvas.drawLine(10 + j, 0.0F, 10 + j, 40F, paint);
			j++;
		}
		while(true);
		paint.setShader(null);
		// Hidden until the first touch on the square sets both coordinates.
		if(markerX != 0 && markerY != 0)
		{
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			paint.setColor(-16777216);
			canvas.drawCircle(markerX, markerY, 10F, paint);
		}
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(selectedColor);
		// Confirm fills with the selected colour and Cancel with the original colour; both labels
		// are white.
		canvas.drawRect(10F, 316F, 138F, 356F, paint);
		paint.setColor(-1);
		canvas.drawText(getResources().getString(R.string.color_confirm), 74F, 340F, paint);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setColor(originalColor);
		canvas.drawRect(138F, 316F, 266F, 356F, paint);
		paint.setColor(-1);
		canvas.drawText(getResources().getString(R.string.color_cancel), 202F, 340F, paint);
	}

	@Override
	protected final void onMeasure(int i, int j)
	{
		// Always 276×366 pixels, whatever the measure specs: the 256-pixel strip and square plus
		// 10-pixel margins.
		setMeasuredDimension(276, 366);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionevent)
	{
		// Only ACTION_DOWN is handled; every event is consumed.
		if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
		{
			float f = motionevent.getX();
			float f1 = motionevent.getY();
			if(f > 10F && f < 266F && f1 > 0.0F && f1 < 40F)
			{
				// Touch x maps to hue past the strip's 10-pixel offset, e.g. x=138 gives about
				// 179.3°, strip index 128. The colour is then re-read at the existing marker.
				hue = (255F - (f - 10F)) * 360F / 255F;
				buildGradient();
				int i = (markerX - 10) + (markerY - 50) * 256;
				if(i > 0 && i < gradient.length)
				{
					selectedColor = gradient[i];
				}
				invalidate();
			}
			if(f > 10F && f < 266F && f1 > 50F && f1 < 306F)
			{
				markerX = (int)f;
				markerY = (int)f1;
				// Square pixel to array index, e.g. (138, 200) gives 128 + 150·256 = 38528; only
				// indexes 1 to 65535 are read.
				int j = (markerX - 10) + (markerY - 50) * 256;
				if(j > 0 && j < gradient.length)
				{
					selectedColor = gradient[j];
					invalidate();
				}
			}
			if(f > 10F && f < 138F && f1 > 316F && f1 < 356F)
			{
				// The key is empty here; ColorDialogListener replaces it with the dialog's own
				// key.
				listener.onColorSelected("", selectedColor);
			}
			if(f > 138F && f < 266F && f1 > 316F && f1 < 356F)
			{
				listener.onColorSelected("", originalColor);
			}
		}
		return true;
	}
}
