/*
 * Draws a divider made of two one-pixel lines in two colours at the leading edge of items in a
 * RecyclerView, and reserves two pixels before every item after the first. Subclasses decide where
 * dividers appear by overriding the three draw hooks; by default there is none before the first
 * item, none after the last and one between every pair. Direction comes from a
 * LinearLayoutManager, and any other layout manager is treated as horizontal.
 */
package de.zalberel.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint1;
    private final Paint mPaint2;
    private final int mPadding;

    public DividerDecoration(int color1, int color2, float paddingInDp, Context context) {
        // The inset is converted from dp to pixels once and shortens the divider at both ends.
        mPadding = UiUtils.dpToPixels(context, paddingInDp);

        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint1.setStyle(Paint.Style.STROKE);
        // A stroke width of 1 draws one-pixel lines, so the two paints stack into a two-pixel
        // divider.
        mPaint1.setStrokeWidth(1);
        mPaint1.setColor(color1);

        mPaint2.setStyle(Paint.Style.STROKE);
        mPaint2.setStrokeWidth(1);
        mPaint2.setColor(color2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();

        if (adapter == null) {
            return;
        }

        // count is the adapter's total item count, not the number of visible children, so the
        // last-item test below matches only the real last position.
        int count = adapter.getItemCount();

        if (count < 1) {
            return;
        }

        if (isVertical(parent)) {
            int left = parent.getPaddingLeft() + mPadding;
            int right = parent.getWidth() - parent.getPaddingRight() - mPadding;
            int position;
            View child;
            int lineTop;
            int lineBottom;

            for (int i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                position = parent.getChildPosition(child);

                // Children without an adapter position (-1) are skipped, as are positions whose
                // divider the hooks decline; for position 3 the hook is asked about the pair 2 and
                // 3.
                if (-1 == position ||
                        (position == 0 && !drawBeforeFirstItem()) ||
                        (position > 0 && !drawBetweenPositions(position - 1, position))) {
                    continue;
                }

                int topMargin = 0;
                int bottomMargin = 0;
                ViewGroup.LayoutParams params = child.getLayoutParams();

                if (params instanceof ViewGroup.MarginLayoutParams) {
                    topMargin = ((ViewGroup.MarginLayoutParams) params).topMargin;
                    bottomMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                }

                // The first-colour line goes at the child's top plus its top margin and the
                // second-colour line one pixel below it.
                lineTop = child.getTop() + topMargin;
                lineBottom = lineTop + 1;

                c.drawLine(left, lineTop, right, lineTop, mPaint1);
                c.drawLine(left, lineBottom, right, lineBottom, mPaint2);

                //draw line after last item
                if (position == count - 1 && drawAfterLastItem()) {
                    // After the last item a second pair is drawn at its bottom minus its bottom
                    // margin, only when drawAfterLastItem allows it.
                    lineTop = child.getBottom() - bottomMargin;
                    lineBottom = lineTop + 1;

                    c.drawLine(left, lineTop, right, lineTop, mPaint1);
                    c.drawLine(left, lineBottom, right, lineBottom, mPaint2);
                }
            }
        } else {
            // Same scheme with the axes swapped: vertical lines at each child's left edge,
            // spanning the height inside padding and inset.
            int top = parent.getPaddingTop() + mPadding;
            int bottom = parent.getHeight() - parent.getPaddingBottom() - mPadding;
            int position;
            View child;
            int lineLeft;
            int lineRight;

            for (int i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                position = parent.getChildPosition(child);

                if (-1 == position ||
                        (position == 0 && !drawBeforeFirstItem()) ||
                        (position > 0 && !drawBetweenPositions(position - 1, position))) {
                    continue;
                }

                int leftMargin = 0;
                int rightMargin = 0;
                ViewGroup.LayoutParams params = child.getLayoutParams();

                if (params instanceof ViewGroup.MarginLayoutParams) {
                    leftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
                    rightMargin = ((ViewGroup.MarginLayoutParams) params).rightMargin;
                }

                lineLeft = child.getLeft() + leftMargin;
                lineRight = lineLeft + 1;

                c.drawLine(lineLeft, top, lineLeft, bottom, mPaint1);
                c.drawLine(lineRight, top, lineRight, bottom, mPaint2);

                //draw line after last item

                if (position == count - 1 && drawAfterLastItem()) {
                    lineLeft = child.getRight() - rightMargin;
                    lineRight = lineLeft + 1;

                    c.drawLine(lineLeft, top, lineLeft, bottom, mPaint1);
                    c.drawLine(lineRight, top, lineRight, bottom, mPaint2);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Position 0 and children without a position (-1) get no offset; every later item gets 2
        // pixels before it, matching the two one-pixel lines.
        if (parent.getChildPosition(view) < 1) {
            return;
        }

        if (isVertical(parent)) {
            outRect.top = 2;
        } else {
            outRect.left = 2;
        }
    }

    private boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager and is handled the same way; any other
        // manager counts as horizontal.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            return llm.getOrientation() == LinearLayoutManager.VERTICAL;
        }

        return false;
    }

    /**
     * Hooks for subclasses; with these defaults dividers appear only between items.
     */
    public boolean drawBeforeFirstItem() {
        return false;
    }

    public boolean drawAfterLastItem() {
        return false;
    }

    /**
     * Receives the previous and current adapter positions; returning false suppresses the divider
     * at the top or left of position1.
     */
    public boolean drawBetweenPositions(int position0, int position1) {
        return true;
    }
}
