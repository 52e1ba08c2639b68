package se.meltenix.insynsappen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Jobs whose outcome is what a view draws. */
public class DrawingTest extends AppTest {
    private static final int BUY_COLOUR = Color.parseColor("#53d15e");

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the view, drawn as it is now, shows the buy colour of its bars or its ring. */
    private static boolean drawsBuys(View view) {
        if (view.getWidth() == 0)
            return false;
        Bitmap bitmap = drawn(view);
        for (int y = 0; y < bitmap.getHeight(); y += 2)
            for (int x = 0; x < bitmap.getWidth(); x += 2)
                if (bitmap.getPixel(x, y) == BUY_COLOUR)
                    return true;
        return false;
    }

    @Test
    public void jobs5and9_statisticsDrawForABuyer() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "12", 2);
        report("Alfa AB", "Ada", "Avyttring", "10", "25", 9);
        serve();
        ScrollingActivity main = startApp();
        // The buy prompt for a user that has not bought is job 6's start (FeaturesTest). This
        // test begins behind the purchase: the user is stored as bought.
        withDb(db -> {
            se.meltenix.insynsappen.database.User user = db.userDao().get();
            user.setBought(true);
            db.userDao().update(user);
            return user;
        });
        SearchActivity search = search(main, "alfa");
        ((RecyclerView) search.findViewById(R.id.searchRV)).getChildAt(0).findViewById(R.id.stats).performClick();
        CompanyActivity stats = follow(search, CompanyActivity.class);
        assertEquals("Alfa AB", text(stats.getWindow().getDecorView(), R.id.companyTitle));
        View statisticsView = stats.findViewById(R.id.statisticsView);
        waitUntil(() -> statisticsView.getVisibility() == View.VISIBLE && drawsBuys(statisticsView));
        assertEquals(View.GONE, stats.findViewById(R.id.buyView).getVisibility());
        stats.findViewById(R.id.barometer).performClick();
        waitUntil(() -> drawsBuys(statisticsView));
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
        int x = at[0] - origin[0] + search.getWidth() / 2, y = at[1] - origin[1] + search.getHeight() / 2;
        waitUntil(() -> drawn(hint).getPixel(x, y) == Color.TRANSPARENT);
        assertEquals(main.getColor(R.color.overlay), drawn(hint).getPixel(2, hint.getHeight() - 2));

        hint.performClick();
        assertEquals(2, hint.getStep());
        assertEquals(main.getString(R.string.hint_watch), text(hint, R.id.hintText));
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        ScrollingActivity again = startApp();
        assertEquals(View.GONE, again.findViewById(R.id.hint).getVisibility());
    }
}
