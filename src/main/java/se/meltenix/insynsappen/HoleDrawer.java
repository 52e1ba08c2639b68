/*
 * Base for painters that HoleView calls in onDraw with its size and current x, y and r.
 */
package se.meltenix.insynsappen;

import android.graphics.Canvas;

public abstract class HoleDrawer {
    protected int mBackgroundColor;

    public HoleDrawer(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    abstract void draw(Canvas canvas, int width, int height, int x, int y, int r);
}
