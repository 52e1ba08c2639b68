/*
 * Draws buy and sell statistics from a Stats object, either as a bar chart of buys above and sells
 * below a baseline, or as a half-ring split between buy and sell counts. setStats and setMonths
 * set animation targets and call play. play runs a background thread that eases dHeight and the
 * two angles toward their targets through update(), which also rebuilds each bar's rectangle,
 * while onDraw reads those values. Touching a bar selects it and shows its details. Layout depends
 * on the width and height passed to setMetrics, and redraws are posted to the UI thread, so the
 * context must be an Activity.
 */
package se.meltenix.insynsappen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.meltenix.insynsappen.stats.Stats;

public class StatisticsView extends View {
    private Paint textPaint;
    private Paint textPaintLeft;
    private Paint textPaintDetailLeft;
    private Paint buyPaint;
    private Paint backgroundPaint;
    private Paint sellPaint;
    private int width = 0;
    private int height = 0;
    private boolean error = false;
    private Stats stats;
    /**
     * Gap between the ring and the view edge, in dp; it is multiplied by density where used.
     */
    private float margin = 16;
    /**
     * Current half-ring angles in degrees, animated toward the targets below; buy and sell always
     * add up to -180 at rest, so together they fill the top half.
     */
    private int buyAngle = -180;
    private int sellAngle = 0;
    private int buyAngleTarget = -180;
    private int sellAngleTarget = 0;
    private final Context context;
    final float density;
    private boolean playing = false;
    private boolean diagram = true;
    private List<Diagram> diagramList = new ArrayList<>();
    /**
     * Bar chart animation progress from 0 to 100; bar heights, legend offsets and the date label
     * rotation all scale with it.
     */
    private int dHeight = 0;
    private int playedFor = 0;
    /**
     * Coordinates of the most recent touch event.
     */
    private int x = 0;
    private int y = 0;
    /**
     * One bar of the chart: a start date with its buy and sell counts, totals and the factors that
     * scale the bar heights. The date is formatted as yyyy-MM-dd once, at construction; rect stays
     * null until the first animation step fills it, and selected is set by touch handling.
     */
    private class Diagram {
        private final Date date;
        private final int bought, sold;
        private final int buys, sells;
        private final double buyFactor, sellFactor;
        private final String formatted;
        private RectF rect;
        private boolean selected = false;

        public Diagram(Date date, int buys, int sells, int bought, int sold, double buyFactor, double sellFactor) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            this.date = date;
            this.bought = bought;
            this.sold = sold;
            this.buys = buys;
            this.sells = sells;
            this.buyFactor = buyFactor;
            this.sellFactor = sellFactor;

            formatted = sdf.format(date);
        }

        public Date getDate() {
            return date;
        }

        public int getBought() {
            return bought;
        }

        public int getSold() {
            return sold;
        }

        public double getBuyFactor() {
            return buyFactor;
        }

        public double getSellFactor() {
            return sellFactor;
        }

        public String getFormattedDate() {
            return formatted;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public RectF getRect() {
            return rect;
        }

        public void clear() {
            selected = false;
        }

        public void setSelected() {
            selected = true;
        }
    }

    public StatisticsView(Context context) {
        this(context, null);
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        density = getContext().getResources().getDisplayMetrics().density;

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // Converts 18 dp to whole pixels, rounding by adding 0.5 before truncating; e.g. at
        // density 2.625 this is (int)47.75 = 47.
        textPaint.setTextSize((int) (18 * density + 0.5f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.quicksand));

        backgroundPaint = new Paint(textPaint);
        backgroundPaint.setColor(Color.parseColor("#fff1a7"));
        textPaintLeft = new Paint(textPaint);
        textPaintLeft.setTextAlign(Paint.Align.LEFT);
        textPaintDetailLeft = new Paint(textPaintLeft);
        textPaintDetailLeft.setTextSize(14 * density + 0.5f);
        // textPaint is shrunk to 15 dp only after backgroundPaint and textPaintLeft were copied
        // from it, so the left-aligned text keeps 18 dp; the buy and sell paints copied next
        // inherit 15 dp and centring.
        textPaint.setTextSize((int) (15 * density + 0.5f));

        buyPaint = new Paint(textPaint);
        sellPaint = new Paint(textPaint);
        buyPaint.setColor(Color.parseColor("#53d15e"));
        sellPaint.setColor(Color.parseColor("#f2655f"));
    }

    /**
     * onDraw and update() compute all positions from these values rather than from the measured
     * size, so nothing is placed correctly until this is called.
     */
    void setMetrics(int width, int height) {
        this.width = width;
        this.height = height;

        invalidate();
    }

    /**
     * The error text takes precedence, then the chart, then a loading text while stats are null;
     * in bar mode nothing is drawn while the entry list is still empty.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(error)
            canvas.drawText("Kunde inte hitta någon statistik just nu", width / 2, height / 2, textPaint);
        else if(stats != null && (!diagram || !diagramList.isEmpty())) {
            // Baseline for the bars, or the ring centre placed 30 dp lower so the count text at
            // the view centre sits inside the ring.
            int y = height / 2 + (int)((diagram ? 0 : 30) * density);

            if(diagram) {
                int bw = (int)(8 * density);
                int l = (int)(2 * density); // Inner space
                // Full bar scale is 60 dp, grown with dHeight; e.g. at density 2 and dHeight 50
                // this is (int)(120 * 0.5) = 60 px.
                int movement = (int)(60 * density * (dHeight / 100.0));
                // Offset that centres the bars; unary minus binds before the division, so 13
                // entries with bw 16 give (-13 / 2) * 16 = -6 * 16 = -96.
                int start = -diagramList.size() / 2 * bw;
                float radius = 3 * density;
                int xStart = width / 2 + start;
                int lastX = 0;

                // Indicate first diagram entry
                canvas.save();
                // The first date label turns up to 80 degrees anticlockwise as the bars grow,
                // pivoting just left of the first bar.
                canvas.rotate((float) (dHeight / 100.0 * -80), xStart - 24 * density, y - 5 * density);
                canvas.drawText(diagramList.get(0).getFormattedDate(), xStart - 24 * density, y, textPaint);
                canvas.restore();

                // Bars come from the rectangles built in update(); entries without one, before the
                // first animation step, are skipped.
                for(int x, i = 0; i < diagramList.size(); i++) {
                    x = start - bw + i * bw;

                    Diagram current = diagramList.get(i);
                    if(current.getRect() != null) {
                        if(current.selected) {
                            // If selected show details
                            int highlightY = y - movement * 2;
                            canvas.drawRoundRect(current.getRect().left + l - 2, highlightY - bw * 2, current.getRect().right + 2, y - l, radius, radius, backgroundPaint);
                            int infoY = y - movement * 3;
                            canvas.drawRoundRect(xStart - bw * 2, infoY - bw - l, width / 2 - start + bw, highlightY - bw, radius, radius, backgroundPaint);
                            canvas.drawText(current.formatted, xStart - bw, infoY + bw + l, textPaintLeft);
                            if(current.buys > 0)
                                canvas.drawText("Köp: " + current.buys + "st, totalt: " + TransactionAdapter.formatPrice("" + current.bought), xStart - bw, bw * (current.sells > 0 ? 3 : 4) + infoY + l, textPaintDetailLeft);
                            if(current.sells > 0)
                                canvas.drawText("Sälj: " + current.sells + "st, totalt: " + TransactionAdapter.formatPrice("" + current.sold), xStart - bw, bw * (current.buys > 0 ? 5 : 4) + infoY + l, textPaintDetailLeft);
                            if(current.buys == 0 && current.sells == 0)
                                canvas.drawText("Inga transaktioner", xStart - bw, infoY + bw * 4 + l, textPaintDetailLeft);
                        }

                        // Buy bars grow upward from just above the baseline and sell bars downward
                        // from just below it, with a thin baseline bar between them; e.g. a buy
                        // factor of 0.5 with movement 120 gives a 60 px bar.
                        int buyHeight = (int)(movement * current.getBuyFactor());
                        int sellHeight = (int)(movement * current.getSellFactor());
                        canvas.drawRoundRect(current.getRect().left + l, y - buyHeight - l, current.getRect().right, y - l, radius, radius, buyPaint);
                        canvas.drawRoundRect(current.getRect().left + l, y - l / 2, current.getRect().right, y + l / 2, radius, radius, textPaint);
                        canvas.drawRoundRect(current.getRect().left + l, y + l, current.getRect().right, y + l + sellHeight, radius, radius, sellPaint);
                        // Right edge of the last bar that had a rectangle; it places the end date
                        // label.
                        lastX = width / 2 + x + bw;
                    }
                }

                // Indicate last diagram entry
                canvas.save();
                canvas.rotate((float) (dHeight / 100.0 * -80), lastX + 20 * density, y - 5 * density);
                canvas.drawText(diagramList.get(diagramList.size() - 1).getFormattedDate(), lastX + 20 * density, y, textPaint);
                canvas.restore();

                // Legend
                float buyTop = y - 1.8f * movement;
                // Legend squares sit above the buy bars and below the sell bars, move outward with
                // the animation, and label the totals from stats.
                canvas.drawRoundRect(xStart, buyTop, xStart + bw * 2, buyTop + bw * 2, radius, radius, buyPaint);
                canvas.drawText("Totala köp: " + stats.totalBought(), xStart + bw * 3, buyTop + bw * 2 - 4 * density, textPaintLeft);

                float sellTop = y + movement * 1.6f;
                canvas.drawRoundRect(xStart, sellTop, xStart + bw * 2, sellTop + bw * 2, radius, radius, sellPaint);
                canvas.drawText("Totala sälj: " + stats.totalSold(), xStart + bw * 3, sellTop + bw * 2 - 4 * density, textPaintLeft);
            } else {
                // Each ring segment is an outer arc plus an inner arc of radius 100 dp traced back
                // the other way; angles grow clockwise from three o'clock. E.g. buyAngle -135
                // sweeps from -180 to -45 through the top, and sellAngle -45 sweeps from 0 back to
                // -45, so the two meet there.
                Path left = new Path();
                left.arcTo(getRect(width / 2, y , width / 2 - margin * density), -180, -buyAngle);
                left.arcTo(getRect(width / 2, y, 100 * density), -180 - buyAngle, buyAngle);
                left.close();
                canvas.drawPath(left, buyPaint);

                Path right = new Path();
                right.arcTo(getRect(width / 2, y , width / 2 - margin * density), 0, sellAngle);
                right.arcTo(getRect(width / 2, y, 100 * density), sellAngle, -sellAngle);
                right.close();
                canvas.drawPath(right, sellPaint);

                if(stats != null) {
                    canvas.drawText(stats.buy() + " köp", width / 2, height / 2, textPaint);
                    canvas.drawText(stats.sell() + " sälj", width / 2, height / 2 + 20 * density, textPaint);
                }
            }
        } else if(stats == null)
            canvas.drawText("Laddar ...", width / 2, height / 2, textPaint);
    }

    /**
     * Every touch event, moves included, clears all selections and selects the bar whose rectangle
     * holds the point; returning true keeps the gesture's later events coming here. Rectangles
     * reach four times movement below the baseline, so touches under a bar select it too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        this.x = x;
        this.y = y;

        for(Diagram d: diagramList) {
            d.clear();
            if(d.getRect() != null && d.getRect().contains(x, y))
                d.setSelected();
        }

        invalidate();

        return true;
    }

    /**
     * One animation step, called from the play() thread. Rects are rebuilt each step because their
     * height follows the growing movement. It holds the view's lock, as setDiagram does, so the
     * list is never rebuilt while this loop reads it.
     */
    private synchronized void update() {
        // The values step before the rectangles are rebuilt, so the rectangles match the movement
        // that onDraw will use.
        dHeight = update(dHeight, 100);
        sellAngle = update(sellAngle, sellAngleTarget);
        buyAngle = update(buyAngle, buyAngleTarget);

        int bw = (int)(8 * density);
        int l = (int)(2 * density);
        int y = height / 2 + (int)((diagram ? 0 : 30) * density);
        int movement = (int)(60 * density * (dHeight / 100.0));

        int start = -diagramList.size() / 2 * bw;
        for (int x, i = 0; i < diagramList.size(); i++) {
            x = start - bw + i * bw;
            // Covers column i from movement plus l above the baseline down to four times movement
            // below it; onDraw uses only the left and right edges, onTouchEvent the whole area.
            diagramList.get(i).setRect(new RectF(width / 2 + x, y - movement - l, width / 2 + x + bw, y + movement * 4));
        }

        invalidate();
    }

    /**
     * Redraws are posted to the UI thread because play() and update() call this from a background
     * thread; a context that is not an Activity makes the cast throw.
     */
    @Override
    public void invalidate() {
        ((Activity) context).runOnUiThread(() -> StatisticsView.super.invalidate());
    }

    /**
     * Square bounds of a circle with the given centre and radius, as arcTo expects.
     */
    private RectF getRect(int x, int y, float radius) {
        return new RectF(x - radius, y - radius, x + radius, y + radius);
    }

    public void setStats(Stats stats) {
        this.stats = stats;

        // Splits 180 degrees by the share of sells; e.g. 1 sell out of 4 gives (int)(-180 / 4.0) =
        // -45 for sells and -180 - (-45) = -135 for buys.
        sellAngleTarget = (int)((-180 * stats.sell()) / (stats.total() * 1.0));
        buyAngleTarget = -180 - sellAngleTarget;

        invalidate();

        // In bar mode setDiagram builds the entries and starts the animation; otherwise only the
        // angles animate.
        if(diagram)
            setDiagram(true);
        else
            play();
    }

    /**
     * Entries are read from stats. Before stats arrive only the mode is kept, and setStats builds
     * the entries.
     */
    public synchronized void setDiagram(boolean diagram) {
        this.diagram = diagram;

        if(diagram && stats != null) {
            // Create diagram entries
            Calendar now = Calendar.getInstance();
            Calendar c = Calendar.getInstance();

            // Entries start the chosen number of months back and step one day for a one-month
            // range, otherwise one week; resetting dHeight makes the new bars grow from zero.
            c.add(Calendar.MONTH, -stats.getMonths());
            diagramList.clear();
            dHeight = 0;

            // Avoid eternal loop for bad data
            for(int n = 0; n < 100; n++) {
                // Stop once past the current week and in the future
                if((c.get(Calendar.YEAR) != now.get(Calendar.YEAR) || c.get(Calendar.WEEK_OF_YEAR) > now.get(Calendar.WEEK_OF_YEAR)) && c.getTime().compareTo(now.getTime()) > 0)
                    break;

                // The stop test needs both a later week or year and a time after now, so later
                // dates in the current week are still added.
                diagramList.add(new Diagram(c.getTime(), stats.getBuys(c.getTime()), stats.getSells(c.getTime()), stats.getBought(c.getTime()), stats.getSold(c.getTime()), stats.buyFactor(c.getTime()), stats.sellFactor(c.getTime())));
                c.add(stats.getMonths() == 1 ? Calendar.DATE : Calendar.WEEK_OF_YEAR, 1);
            }

            play();
        }

        invalidate();
    }

    public void setMonths(int months) {
        // Changes are ignored while an animation runs, before stats arrive, or when the range is
        // unchanged.
        if(playing || stats == null || stats.getMonths() == months)
            return;

        stats.setMonths(months);

        if(diagram)
            setDiagram(true);
        else {
            // Ring targets are recomputed for the new range the same way as in setStats.
            sellAngleTarget = (int) ((-180 * stats.sell()) / (stats.total() * 1.0));
            buyAngleTarget = -180 - sellAngleTarget;
        }

        // In bar mode setDiagram has already started the thread, so this call finds playing set
        // and returns.
        play();
    }

    /**
     * Starts at most one animation thread; a call while playing returns at once. The thread steps
     * about every 16 ms until all three values reach their targets, keeps looping if interrupted,
     * then redraws once more and clears playing, which lets setMonths act again.
     */
    public void play() {
        if(!playing) {
            playing = true;
            playedFor = 0;

            new Thread(() -> {
                while(!targetsReached()) {
                    update();
                    try {
                        Thread.sleep(16/*ms*/);
                    } catch (InterruptedException e) {
                    }
                }

                invalidate();
                playing = false;
            }).start();
        }
    }

    /**
     * Moves n by a tenth of the remaining distance, rounded up, so every step moves at least 1 and
     * never overshoots; e.g. from 0 toward 100 the values run 10, 19, 28, 36 and end exactly at
     * 100.
     */
    private int update(int n, int target) {
        double d = Math.ceil(Math.abs(target - n) * 0.10);

        if(n < target)
            n += d;
        else if(n > target)
            n -= d;

        return Math.abs(n - target) < 1 ? target : n;
    }

    /**
     * dHeight is driven to 100 in ring mode as well, so the animation also waits for it there.
     */
    private boolean targetsReached() {
        return sellAngleTarget == sellAngle && buyAngleTarget == buyAngle && dHeight == 100;
    }

    /**
     * Nothing here resets the flag, so from now on onDraw shows only the error text.
     */
    public void error(String message) {
        error = true;
        System.err.println(message);
        invalidate();
    }
}
