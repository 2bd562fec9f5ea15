/*
 * Static helpers for the app's views: dp-to-pixel conversion and raising padding or layout sizes,
 * distance and file-size text, confirmation and alert dialogs with optional callbacks, marker
 * bitmaps drawn over a background drawable, and URL span swapping. The marker drawing reuses
 * dpToPixels and the cached typeface. The two distance helpers split at the same 1000 m threshold,
 * so calling both with one value gives a matching number and unit.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import de.zalberel.android.R;

import java.text.NumberFormat;
import java.util.Locale;

public class UiUtils {

    /**
     * Loaded from the zekton.ttf asset on the first getZektonTypeFace call and reused for every
     * later call.
     */
    private static Typeface sZektonTypeFace;

    /**
     * Locale.ENGLISH keeps a dot as decimal separator on any device; the static block allows at
     * most one fraction digit and drops trailing zeros, so 2.0 formats as "2" and 2.34 as "2.3".
     */
    private static final NumberFormat DIST_FORMAT = NumberFormat.getNumberInstance(Locale.ENGLISH);

    public static interface DismissCallback {
        void onDismissed();
    }

    public static interface ConfirmCallback {
        void onConfirmResult(boolean isConfirmed);
    }


    static {
        DIST_FORMAT.setMinimumFractionDigits(0);
        DIST_FORMAT.setMaximumFractionDigits(1);
    }

    public static Typeface getZektonTypeFace(Context context) {
        // Reading the font asset happens once; the context only matters on that first call.
        if (sZektonTypeFace == null) {
            sZektonTypeFace = Typeface.createFromAsset(context.getAssets(), "zekton.ttf");
        }
        return sZektonTypeFace;
    }

    /**
     * Padding is only raised, never lowered: each side becomes the larger of its current pixels
     * and the dp minimum. At density 2 with padding 8, p is 16, so a left padding of 20 stays and
     * a top of 4 becomes 16.
     */
    public static void ensureMinPaddingDp(View view, int padding) {
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        int p = dpToPixels(view.getContext(), padding);
        l = Math.max(p, l);
        t = Math.max(p, t);
        r = Math.max(p, r);
        b = Math.max(p, b);
        view.setPadding(l, t, r, b);
    }

    public static void ensureMinPaddingDp(View view, int left, int top, int right, int bottom) {
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        int pl = dpToPixels(view.getContext(), left);
        int pt = dpToPixels(view.getContext(), top);
        int pr = dpToPixels(view.getContext(), right);
        int pb = dpToPixels(view.getContext(), bottom);
        l = Math.max(pl, l);
        t = Math.max(pt, t);
        r = Math.max(pr, r);
        b = Math.max(pb, b);
        view.setPadding(l, t, r, b);
    }

    /**
     * applyDimension multiplies dp by the display density and the result is rounded to the nearest
     * pixel: 12 dp at density 1.5 gives 18.
     */
    public static int dpToPixels(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    /**
     * Without layout params a new ViewGroup.LayoutParams is attached; otherwise the existing
     * object, of whatever subclass, is edited in place, so margins or weights it holds are kept.
     */
    public static void ensureLayoutWidthAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
            view.setLayoutParams(params);
        }
        else {
            params.width = width;
            params.height = height;
        }
    }

    /**
     * defaultHeight is used only when the view has no layout params yet; an existing height is
     * kept.
     */
    public static void ensureLayoutWidth(View view, int width, int defaultHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, defaultHeight);
            view.setLayoutParams(params);
        }
        else {
            params.width = width;
        }
    }

    public static void ensureLayoutHeight(View view, int height, int defaultWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(defaultWidth, height);
            view.setLayoutParams(params);
        }
        else {
            params.height = height;
        }
    }

    /**
     * Returns only the number for a distance in metres: below 1 km whole metres (850.4 gives
     * "850"), below 10 km one decimal of kilometres (2340 gives "2.3"), up to 1000 km whole
     * kilometres (12600 gives "13"), beyond that ">1000". Exactly 1000 km prints "1000".
     */
    public static String getReadableDistance(float distFromUser) {
        float dist = distFromUser / 1000.0f;
        if (dist < 1.0f) {
            return "" + Math.round(distFromUser);
        }
        else if (dist < 10.0f) {
            return DIST_FORMAT.format(dist);
        }
        else if (dist > 1000.0f) {
            return ">1000";
        }
        else {
            return "" + Math.round(dist);
        }
    }

    public static String getDistanceUnit(float distFromUser) {
        // The leading space lets the unit be appended straight after the number.
        if (distFromUser < 1000.0f) {
            return " m";
        }
        else {
            return " km";
        }
    }


    /**
     * Tries units from largest to smallest and returns the first whose whole-number quotient is at
     * least 1: 3145728 bytes gives 0 for GB and 3 for MB, so "3 MB". Under 1024, including 0,
     * plain bytes are returned.
     */
    public static String getFormattedFileSize(long sizeInB) {
        float size = 0;
        size = sizeInB / (1024 * 1024 * 1024);
        if (size >= 1.0f) {
            return Math.round(size) + " GB";
        }

        size = sizeInB / (1024 * 1024);
        if (size >= 1.0f) {
            return Math.round(size) + " MB";
        }

        size = sizeInB / 1024;
        if (size >= 1.0f) {
            return Math.round(size) + " KB";
        }

        return sizeInB + " Bytes";
    }


    /**
     * Not cancelable, so back or an outside touch can't close it and the callback, if given, runs
     * once with the button choice.
     */
    public static void showConfirmationDialog(Context context, String msg, final @Nullable ConfirmCallback callback) {
        new AlertDialog.Builder(context).setTitle(R.string.confirmation)
            .setCancelable(false)
            .setMessage(msg)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null)
                        callback.onConfirmResult(true);
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null)
                        callback.onConfirmResult(false);
                }
            })
            .show();
    }


    /**
     * The callback sits on the dismiss listener, so it runs whether the dialog closes through OK,
     * back or an outside touch.
     */
    public static void showAlertDialog(Context context, String msg, final @Nullable DismissCallback callback) {
        new AlertDialog.Builder(context).setTitle(R.string.alert)
            .setCancelable(true)
            .setMessage(msg)
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (callback != null)
                        callback.onDismissed();
                }
            })
            .show();
    }


    /**
     * The bitmap takes the background's intrinsic size, which must be positive since
     * Bitmap.createBitmap rejects zero or negative dimensions, such as a drawable reporting -1.
     */
    public static Bitmap getRankIconBitmap(Context context, Drawable background, int rank) {
        String bitmapText = String.valueOf(rank);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(context.getResources().getColor(R.color.app_orange));
        paint.setTextSize(UiUtils.dpToPixels(context, 12.0f));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(UiUtils.getZektonTypeFace(context));

        int w = background.getIntrinsicWidth();
        int h = background.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, w, h);
        background.draw(canvas);

        Rect bounds = new Rect();
        paint.getTextBounds(bitmapText, 0, bitmapText.length(), bounds);
        int x = w / 2;
        // ascent is negative and descent positive, so subtracting their average puts the text's
        // vertical middle at a third of the height: h 60, ascent -14, descent 4 gives 20 + 5 = 25.
        int y = (int) ((h / 3) - ((paint.descent() + paint.ascent()) / 2));

        canvas.drawText(bitmapText, x, y, paint);
        return bitmap;
    }


    public static Bitmap getCategoryIconBitmap(Context context, Drawable background, Bitmap imgIcon) {
        Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN with white keeps the icon's alpha but paints every visible pixel white.
        imgPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        int w = background.getIntrinsicWidth();
        int h = background.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, w, h);
        background.draw(canvas);

        Rect imgRect = new Rect();
        // The icon is scaled into a fixed box from (3, 2) to (22, 22) dp whatever the background
        // size.
        imgRect.set(dpToPixels(context, 3.0f), dpToPixels(context, 2.0f), dpToPixels(context, 22.0f), dpToPixels(context, 22.0f));

        canvas.drawBitmap(imgIcon, null, imgRect, imgPaint);

        return bitmap;
    }


    /**
     * Changes the passed text in place and returns it; each URLSpan becomes a URLSpanNoUnderline
     * with the same URL over the same start and end.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }

        return p_Text;
    }
}
