package se.meltenix.insynsappen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.IntPredicate;

/**
 * Native graphics mode makes Canvas draw real pixels, so the bitmaps read back here hold what the
 * views render.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Jobs whose outcome is what a view draws. */
public class DrawingTest extends AppTest {
    /**
     * A six-digit colour parses as fully opaque, and it is compared with ==, so only pixels filled
     * with exactly this colour count, not blended edges.
     */
    private static final int BUY_COLOUR = Color.parseColor("#53d15e");

    private static Bitmap drawn(View view) {
        // The bitmap takes the view's size as laid out now; Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the view, drawn as it is now, has a pixel left of right that matches. */
    private static boolean draws(View view, int right, IntPredicate pixel) {
        // A view that is not laid out yet has width 0; answering false lets waitUntil keep polling
        // instead of failing in createBitmap.
        if (view.getWidth() == 0)
            return false;
        Bitmap bitmap = drawn(view);
        // The band holds columns 0 to right-1 over every row, and the stride equals right so the
        // rows pack tightly: right 100 and height 50 give 5000 ints.
        int[] pixels = new int[right * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, right, 0, 0, right, bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel);
    }

    /** Whether the view, drawn as it is now, shows the buy colour of its bars or its ring. */
    private static boolean drawsBuys(View view) {
        return draws(view, view.getWidth(), colour -> colour == BUY_COLOUR);
    }

    /**
     * Starts the app, searches for text and taps the statistics of the first result. The buy
     * prompt for a user that has not bought is job 6's start (FeaturesTest); these tests begin
     * behind the purchase: the user is stored as bought.
     */
    private SearchActivity askForStatisticsAsABuyer(String text) {
        ScrollingActivity main = startApp();
        // withDb opens and closes its own database instance, so the user is written as bought
        // before the search starts; the return value is there only because withDb needs one.
        withDb(db -> {
            se.meltenix.insynsappen.database.User user = db.userDao().get();
            user.setBought(true);
            db.userDao().update(user);
            return user;
        });
        SearchActivity search = search(main, text);
        ((RecyclerView) search.findViewById(R.id.searchRV)).getChildAt(0).findViewById(R.id.stats).performClick();
        return search;
    }

    @Test
    public void jobs5and9_statisticsDrawForABuyer() throws Exception {
        // One Förvärv and one Avyttring, so there is a buy for the buy colour to show.
        report("Alfa AB", "Bo", "Förvärv", "100", "12", 2);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 9);
        serve();
        SearchActivity search = askForStatisticsAsABuyer("alfa");
        idle();
        // create() alone builds the views without starting the activity, which lets the taps below
        // land before the statistics arrive.
        ActivityController<CompanyActivity> opening = Robolectric.buildActivity(CompanyActivity.class, shadowOf(search).getNextStartedActivity()).create();
        CompanyActivity stats = opening.get();
        assertEquals("Alfa AB", text(stats.getWindow().getDecorView(), R.id.companyTitle));
        View statisticsView = stats.findViewById(R.id.statisticsView);
        // Mode and range are chosen before the statistics have come.
        stats.findViewById(R.id.diagram).performClick();
        stats.findViewById(R.id.m1).performClick();
        stats.findViewById(R.id.barometer).performClick();
        opening.start().resume().visible();
        // Both conditions are needed: the view may turn visible before its bars or ring are drawn.
        waitUntil(() -> statisticsView.getVisibility() == View.VISIBLE && drawsBuys(statisticsView));
        // A bought user gets no buy prompt.
        assertEquals(View.GONE, stats.findViewById(R.id.buyView).getVisibility());
        stats.findViewById(R.id.diagram).performClick();
        waitUntil(() -> drawsBuys(statisticsView));
    }

    @Test
    public void job5_unreadableStatisticsShowTheError() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "12", 2);
        // An unreadable transaction date makes the statistics reply unreadable.
        reports.get(0).put("transaktionsDatum", "okänt");
        serve();
        SearchActivity search = askForStatisticsAsABuyer("alfa");
        View statisticsView = follow(search, CompanyActivity.class).findViewById(R.id.statisticsView);
        // The error's line of text reaches far left of the centre, where "Laddar ..." does not.
        waitUntil(() -> draws(statisticsView, statisticsView.getWidth() / 2 - 60, colour -> Color.alpha(colour) > 0));
    }

    @Test
    public void job10_holeViewLaysOutPastAHiddenChildAndItsHoleComesToRest() {
        HoleView hole = new HoleView(RuntimeEnvironment.getApplication());
        View[] children = {new TextView(hole.getContext()), new TextView(hole.getContext()), new TextView(hole.getContext())};
        for (View child : children) {
            ((TextView) child).setText("Sök");
            hole.addView(child);
        }
        // The middle child is hidden to check that layout skips it.
        children[1].setVisibility(View.GONE);
        hole.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        hole.layout(0, 0, 300, 300);
        // The third child starts where the first ends, so the hidden one took no width.
        assertEquals(children[0].getRight(), children[2].getLeft());
        assertTrue(children[2].getWidth() > 0);

        // An array, since the anonymous drawer cannot assign the test's locals.
        int[] drawn = new int[3];
        hole.setDrawer(new HoleDrawer(Color.BLACK) {
            @Override
            void draw(Canvas canvas, int width, int height, int x, int y, int r) {
                drawn[0] = x;
                drawn[1] = y;
                drawn[2] = r;
            }
        });
        hole.step(100, 100, 50);
        // Five seconds of looper time lets any movement of the hole run out; isIdle shows nothing
        // is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Drawing once passes the hole's resting centre and radius to the drawer.
        drawn(hole);
        assertArrayEquals(new int[]{100, 100, 50}, drawn);
    }

    @Test
    public void job10_firstStartHintHolesEachControlInTurnAndFolds() throws Exception {
        ScrollingActivity main = startApp();
        HoleView hint = main.findViewById(R.id.hint);
        View search = main.findViewById(R.id.searchBtn);
        waitUntil(() -> hint.getStep() == 1);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(main.getString(R.string.hint_search), text(hint, R.id.hintText));
        int[] at = new int[2];
        int[] origin = new int[2];
        search.getLocationInWindow(at);
        hint.getLocationInWindow(origin);
        // The search button's centre in the hint's coordinates: a button at window (400, 30) of 48
        // by 48 and a hint at (0, 24) give x 424 and y 30.
        int x = at[0] - origin[0] + search.getWidth() / 2, y = at[1] - origin[1] + search.getHeight() / 2;
        // Waits, since the hole may still be moving; a transparent centre means the overlay is cut
        // away over the button.
        waitUntil(() -> drawn(hint).getPixel(x, y) == Color.TRANSPARENT);
        // A pixel near the bottom-left corner, away from the hole, keeps the overlay colour.
        assertEquals(main.getColor(R.color.overlay), drawn(hint).getPixel(2, hint.getHeight() - 2));

        // Each tap moves the hint on: step 2 shows the watch text, and the next tap hides it.
        hint.performClick();
        assertEquals(2, hint.getStep());
        assertEquals(main.getString(R.string.hint_watch), text(hint, R.id.hintText));
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        // A second start keeps the hint hidden, so the finished hint is remembered.
        ScrollingActivity again = startApp();
        assertEquals(View.GONE, again.findViewById(R.id.hint).getVisibility());
    }
}
