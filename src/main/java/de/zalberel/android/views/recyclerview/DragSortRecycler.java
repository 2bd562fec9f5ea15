package de.zalberel.android.views.recyclerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user reorder RecyclerView rows by dragging them by their handle view. Add it both as
 * item decoration and as item touch listener. While a row is dragged, a floating copy follows the
 * finger and the list scrolls when the finger is near its top or bottom edge. On release the
 * listener gets the row's old position and the position it should move to.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        /**
         * @param from adapter position of the dragged row
         * @param to   position the row should stand at after the move
         */
        void onItemMoved(int from, int to);
    }

    private int mViewHandleId = View.NO_ID;
    private OnItemMovedListener mOnItemMovedListener;
    /**
     * Height of each edge zone that starts auto-scrolling, as a fraction of the list height.
     */
    private float mAutoScrollWindow = 0.1f;
    /**
     * Fraction of the list height scrolled per second with the finger at the very edge.
     */
    private float mAutoScrollSpeed = 0.5f;
    private final Paint mFloatingPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mFloatingBgColor;

    private RecyclerView mRecyclerView;
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private Bitmap mFloatingBitmap;
    private int mFloatingLeft;
    private int mFingerOffset;
    private int mFingerY;

    private final Runnable mAutoScroller = new Runnable() {
        @Override
        public void run() {
            if (mSelectedPosition != RecyclerView.NO_POSITION && mRecyclerView != null) {
                int dy = getAutoScrollAmount();
                if (dy != 0) {
                    mRecyclerView.scrollBy(0, dy);
                    mRecyclerView.invalidate();
                    ViewCompat.postOnAnimation(mRecyclerView, this);
                }
            }
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Rows bound while scrolling are redrawn so the dragged row stays hidden.
            if (mSelectedPosition != RecyclerView.NO_POSITION) {
                recyclerView.invalidate();
            }
        }
    };

    /**
     * A row hidden while dragged gets its alpha back when it leaves the list, so it is not reused
     * invisible.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mDetachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            view.setAlpha(1f);
        }
    };

    public void setViewHandleId(int viewHandleId) {
        mViewHandleId = viewHandleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
        mOnItemMovedListener = onItemMovedListener;
    }

    public void setAutoScrollWindow(float autoScrollWindow) {
        mAutoScrollWindow = autoScrollWindow;
    }

    public void setAutoScrollSpeed(float autoScrollSpeed) {
        mAutoScrollSpeed = autoScrollSpeed;
    }

    public void setFloatingAlpha(float floatingAlpha) {
        mFloatingPaint.setAlpha((int) (255 * floatingAlpha));
    }

    public void setFloatingBgColor(int floatingBgColor) {
        mFloatingBgColor = floatingBgColor;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelectedPosition != RecyclerView.NO_POSITION) {
            // RecyclerView drops this listener on the down and asks again with the next event.
            onTouchEvent(rv, e);
            return true;
        }
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || mViewHandleId == View.NO_ID) {
            return false;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(mViewHandleId);
        if (handle == null || !handle.isShown() || !isInside(rv, handle, e)) {
            return false;
        }
        int position = rv.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        startDrag(rv, row, position, (int) e.getY());
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mSelectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mFingerY = (int) e.getY();
                rv.invalidate();
                rv.removeCallbacks(mAutoScroller);
                ViewCompat.postOnAnimation(rv, mAutoScroller);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(rv, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv, false);
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The dragged row is hidden in place; its floating copy stands for it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean dragged = mSelectedPosition != RecyclerView.NO_POSITION
                    && parent.getChildAdapterPosition(child) == mSelectedPosition;
            float alpha = dragged ? 0f : 1f;
            if (child.getAlpha() != alpha) {
                child.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mFloatingBitmap != null) {
            c.drawBitmap(mFloatingBitmap, mFloatingLeft, getFloatingTop(parent), mFloatingPaint);
        }
    }

    private static boolean isInside(RecyclerView rv, View view, MotionEvent e) {
        int[] rvLocation = new int[2];
        int[] viewLocation = new int[2];
        rv.getLocationInWindow(rvLocation);
        view.getLocationInWindow(viewLocation);
        float x = e.getX() + rvLocation[0] - viewLocation[0];
        float y = e.getY() + rvLocation[1] - viewLocation[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    private void startDrag(RecyclerView rv, View row, int position, int y) {
        mRecyclerView = rv;
        mSelectedPosition = position;
        mFingerY = y;
        mFingerOffset = y - (int) (row.getTop() + row.getTranslationY());
        mFloatingLeft = row.getLeft();
        mFloatingBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mFloatingBitmap);
        canvas.drawColor(mFloatingBgColor);
        row.draw(canvas);
        rv.addOnChildAttachStateChangeListener(mDetachListener);
        rv.invalidate();
    }

    private void endDrag(RecyclerView rv, boolean report) {
        int from = mSelectedPosition;
        int to = report ? findDropPosition(rv) : RecyclerView.NO_POSITION;
        mSelectedPosition = RecyclerView.NO_POSITION;
        rv.removeCallbacks(mAutoScroller);
        rv.removeOnChildAttachStateChangeListener(mDetachListener);
        if (mFloatingBitmap != null) {
            mFloatingBitmap.recycle();
            mFloatingBitmap = null;
        }
        // Restores the hidden row now, since onDraw no longer runs once the decoration is removed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).setAlpha(1f);
        }
        rv.invalidate();
        if (to != RecyclerView.NO_POSITION && to != from && mOnItemMovedListener != null) {
            mOnItemMovedListener.onItemMoved(from, to);
        }
    }

    private int getFloatingTop(RecyclerView rv) {
        int top = mFingerY - mFingerOffset;
        int maxTop = rv.getHeight() - mFloatingBitmap.getHeight();
        return Math.max(0, Math.min(top, Math.max(0, maxTop)));
    }

    /**
     * The row under the centre of the floating copy gives the target position; above the first
     * or below the last visible row, that row's position is used.
     */
    private int findDropPosition(RecyclerView rv) {
        if (mFloatingBitmap == null || rv.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        float centerY = getFloatingTop(rv) + mFloatingBitmap.getHeight() / 2f;
        View target = rv.findChildViewUnder(mFloatingLeft + 1, centerY);
        if (target == null) {
            View first = rv.getChildAt(0);
            View last = rv.getChildAt(rv.getChildCount() - 1);
            target = centerY < first.getTop() ? first : last;
        }
        return rv.getChildAdapterPosition(target);
    }

    private int getAutoScrollAmount() {
        int height = mRecyclerView.getHeight();
        float window = height * mAutoScrollWindow;
        if (window <= 0) {
            return 0;
        }
        float depth;
        if (mFingerY < window) {
            depth = -(window - mFingerY) / window;
        } else if (mFingerY > height - window) {
            depth = (mFingerY - (height - window)) / window;
        } else {
            return 0;
        }
        depth = Math.max(-1f, Math.min(1f, depth));
        // About 60 frames per second.
        int dy = Math.round(depth * mAutoScrollSpeed * height / 60f);
        return dy != 0 ? dy : (depth < 0 ? -1 : 1);
    }
}
