package de.zalberel.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import de.zalberel.android.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to draw maps marker icons dynamically with numbers (ranks)
 */
public class MarkerIconDecorator {
    /**
     * Caches one bitmap per distinct number. The cache is never evicted and is only cleared in
     * finalize.
     */
    private final Context mContext;
    private final Paint mPaint;
    private final Map<String, Bitmap> mCache;
    private final Drawable mBaseDrawable;

    /**
     *
     * @param context     Context
     */
    public MarkerIconDecorator(Context context, int resourceId) {
        mContext = context;
        mCache = new HashMap<>();
        mBaseDrawable = mContext.getResources().getDrawable(resourceId);
        assert mBaseDrawable != null;
        // Note: intrinsic width/height may only be available for bitmap resources
        float textSize = Math.min(mBaseDrawable.getIntrinsicWidth(), mBaseDrawable.getIntrinsicHeight()) * 0.5f;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mPaint.setColor(mContext.getResources().getColor(R.color.app_orange));
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Paints the given text as a label on a bitmap and return it
     * @return Bitmap bubble decorated with text label
     */
    public Bitmap getBitmap(int number) {

        String text = String.valueOf(number);

        // Callers receive the shared cached bitmap, so every marker with this number uses the same
        // instance.
        Bitmap bitmap = mCache.get(text);

        if (null == bitmap) {
            int width = mBaseDrawable.getIntrinsicWidth();
            int height = mBaseDrawable.getIntrinsicHeight();
            // Create mutable bitmap that we can draw on
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Draw the base drawable onto a new bitmap
            Canvas canvas = new Canvas(bitmap);
            mBaseDrawable.setBounds(0, 0, width, height);
            mBaseDrawable.draw(canvas);

            // Calculate the bounds for the text. The baseline is placed at a third
            // of the height, shifted by half the ascent and descent.
            Rect textBounds = new Rect();
            mPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Integer division happens before the float conversion, e.g. width 45 gives x = 22.
            float x = width / 2;
            // ascent is negative, so this moves the baseline down. For example, height 96, ascent
            // -30 and descent 8 give 32 + 11 = 43.
            float y = (int) (height / 3 - (mPaint.descent() + mPaint.ascent()) / 2);

            // Draw the text on top of the base drawable onto the new bitmap
            canvas.drawText(text, x, y, mPaint);

            // Add to the mCache
            mCache.put(text, bitmap);
        }

        return bitmap;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Collection<Bitmap> values = mCache.values();
        for (Bitmap bitmap : values) {
            bitmap.recycle();
        }
        mCache.clear();
    }
}
