/*
 * A ViewGroup that lays its children out in wrapping rows and paints, behind them, whatever its
 * HoleDrawer draws from an animated point and radius. step sets new targets and starts anim, which
 * eases x, y and r toward them on a 5 ms timer and invalidates on each frame, so onDraw passes the
 * current values to the drawer.
 */
package se.meltenix.insynsappen;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class HoleView extends ViewGroup {
    private HoleDrawer mDrawer;

    private int step = 0;
    private int x = 0;
    private int y = 0;
    private int r = 0;
    private int targetR = 0;
    private int targetX = 0;
    private int targetY = 0;

    public HoleView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public HoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public HoleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Places children left to right inside the padding, each measured with at most the padded
     * width and height, and starts a new row below the tallest child of the current row when the
     * next one would reach the right edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cLeft, cTop, cRight, cBottom;
        int childWidth, childHeight;
        cLeft = getPaddingLeft();
        cTop = getPaddingTop();
        cRight = getMeasuredWidth() - getPaddingRight();
        cBottom = getMeasuredHeight() - getPaddingBottom();
        int childSpaceW = cRight - cLeft;
        int childSpaceH = cBottom - cTop;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(childSpaceW, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(childSpaceH, MeasureSpec.AT_MOST));
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            // The test is >=, so a child that ends exactly on the right edge also wraps; with
            // padded width 300, three children of width 100 sit in two rows, the third starting
            // the second row.
            if (cLeft + childWidth >= cRight) {
                cTop += rowHeight;
                cLeft = getPaddingLeft();
                rowHeight = 0;
            }
            int cellRight = cLeft + childWidth;
            int cellBottom = cTop + childHeight;
            child.layout(cLeft, cTop, cellRight, cellBottom);
            if (rowHeight < childHeight)
                rowHeight = childHeight;
            cLeft += childWidth;
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // ViewGroup skips onDraw by default; without this the drawer would never be called.
        setWillNotDraw(false);
    }

    public void setDrawer(HoleDrawer drawer) {
        mDrawer = drawer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawer != null) {
            mDrawer.draw(canvas, getWidth(), getHeight(), x, y, r);
        }
    }


    /**
     * Counts each call in step, readable through getStep, and restarts the easing toward the new
     * target.
     */
    public void step(int targetX, int targetY, int targetR) {
        this.step++;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetR = targetR;
        anim();
    }

    /**
     * Each frame moves a tenth of the remaining distance, the distance left truncated to int so
     * that it shrinks in either direction, and snaps to the target once within 3 px. From 0 toward
     * 100, x goes 10, 19, 28 and so on.
     */
    public void anim() {
        x = targetX - (int) ((targetX - x) * 0.9);
        y = targetY - (int) ((targetY - y) * 0.9);
        r = targetR - (int) ((targetR - r) * 0.9);
        if (Math.abs(x-targetX) < 3) x = targetX;
        if (Math.abs(y-targetY) < 3) y = targetY;
        if (Math.abs(r-targetR) < 3) r = targetR;
        invalidate();
        // The Handler posts to the calling thread's looper; the next frame runs only while any of
        // the three values is still off target, which ends the loop.
        new Handler().postDelayed(() -> {
            if (targetX != x || targetY != y || targetR != r)
                anim();
        }, 5);
    }

    public int getStep() {
        return step;
    }

}
