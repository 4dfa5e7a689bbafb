/*
 * Draws its drawable clipped to a circle, with an optional ring borderWidth pixels wide that is
 * white unless a color is set. onDraw renders the drawable, stretched over the whole view, into a
 * bitmap. It then paints that bitmap through a shader onto a circle centred in the view. The
 * setters only change the paint and redraw.
 */
package com.common.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView drawn as a circle, with an optional ring around it. */
public class CircleImageView extends AppCompatImageView {
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth(), h = getHeight();
        // Nothing is drawn before layout or without an image; Bitmap.createBitmap would throw on a
        // zero size.
        if (drawable == null || w == 0 || h == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas source = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(source);
        imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(w, h) / 2f;
        // A stroke is centred on its circle, so the ring drawn at radius - borderWidth/2 covers
        // the band from radius - borderWidth to radius, just outside the image. For a 100x80 view
        // with a 4 px border, radius is 40, the image radius is 36, and the ring spans 36 to 40.
        canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, imagePaint);
        if (borderWidth > 0) {
            canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
