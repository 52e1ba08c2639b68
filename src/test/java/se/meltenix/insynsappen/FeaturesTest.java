package se.meltenix.insynsappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import se.meltenix.insynsappen.billing.Billing;
import se.meltenix.insynsappen.database.Filter;

public class FeaturesTest extends AppTest {

    @After
    public void unpaid() {
        Billing.answerPaidInTest(false);
    }

    @Test
    public void job3_watchTabShowsOnlyWatchedCompaniesOrItsEmptyMessage() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        report("Beta AB", "Cia", "Förvärv", "100", "10", 2);
        report("Gamma AB", "Dan", "Förvärv", "100", "10", 3);
        serve();
        ScrollingActivity main = startApp();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The second tab is the watch tab; with no watch filter stored it shows the empty-list
        // message.
        assertEquals("Bevakningar", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        View message = main.findViewById(R.id.message);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_list), text(message, R.id.message));

        // The filter is tied to the stored user's uid.
        int uid = withDb(db -> db.userDao().get().getUid());
        withDb(db -> {
            Filter filter = new Filter();
            filter.setName("Bevakningar");
            // Two names split by a semicolon and a space, in mixed case; the rows asserted below
            // show Alfa AB and Gamma AB both match.
            filter.setFilter("alfa; Gamma");
            filter.setUid(uid);
            return db.filterDao().insert(filter);
        });
        // A fresh start reads the stored filter, giving two tabs.
        ScrollingActivity again = startApp();
        TabLayout againTabs = again.findViewById(R.id.tabs);
        assertEquals(2, againTabs.getTabCount());
        againTabs.getTabAt(1).select();
        waitUntil(() -> rows(again, R.id.companyRV) == 2);
        // Beta AB matches neither name and is left out.
        assertEquals(List.of("Alfa AB", "Gamma AB"), column(again, R.id.companyRV, R.id.company));
        assertEquals(View.GONE, again.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void job7_searchListsSortedNarrowsLocallyClearsAndFails() throws Exception {
        // Five companies; "vo" is found in Volvo Car AB, Evolv Holding and Volvo AB but not in
        // Boliden or Bonava AB.
        report("Volvo Car AB", "Bo", "Förvärv", "100", "10", 1);
        report("Evolv Holding", "Cia", "Förvärv", "100", "10", 2);
        report("Volvo AB", "Dan", "Förvärv", "100", "10", 3);
        report("Boliden", "Eva", "Förvärv", "100", "10", 4);
        report("Bonava AB", "Fia", "Förvärv", "100", "10", 5);
        serve();
        ScrollingActivity main = startApp();
        SearchActivity search = search(main, "vo");
        waitUntil(() -> rows(search, R.id.searchRV) == 3);
        // The three matches come back in alphabetical order, not in report order.
        assertEquals(List.of("Evolv Holding", "Volvo AB", "Volvo Car AB"), column(search, R.id.searchRV, R.id.utgivare));

        EditText field = search.findViewById(R.id.search);
        field.setText("volvo c");
        // Asserted right after setText with no wait, so the list already held is narrowed without
        // a new request.
        assertEquals(List.of("Volvo Car AB"), column(search, R.id.searchRV, R.id.utgivare));

        field.setText("v");
        // Below two letters the info box asks for a search.
        assertEquals(View.VISIBLE, search.findViewById(R.id.infoBox).getVisibility());
        assertEquals(search.getString(R.string.search), text(search.findViewById(R.id.infoBox), R.id.infoText));
        // Typed again after going below two letters, the text is searched anew.
        field.setText("vo");
        waitUntil(() -> rows(search, R.id.searchRV) == 3);

        // Typed on while the reply is on its way, the reply is narrowed to the text.
        field.setText("bo");
        // Typed straight after "bo": the reply for "bo" holds Boliden and Bonava AB, and narrowing
        // it to "bol" leaves only Boliden.
        field.setText("bol");
        waitUntil(() -> rows(search, R.id.searchRV) > 0);
        assertEquals(List.of("Boliden"), column(search, R.id.searchRV, R.id.utgivare));

        // A reply that the app cannot read is a failed search.
        report("Okänt AB", "Gun", "Förvärv", "100", "10", 6);
        // An unreadable publication date makes the reply for "ok" unreadable.
        reports.get(reports.size() - 1).put("publiceringsDatum", "okänt");
        serve();
        field.setText("ok");
        waitUntil(() -> text(search.findViewById(R.id.infoBox), R.id.infoText).startsWith("Det verkar inte gå att söka"));

        field.setText("volvo");
        // Waits for the two Volvo rows so the field is in a settled state before Clear.
        waitUntil(() -> rows(search, R.id.searchRV) == 2);
        search.findViewById(R.id.clearBtn).performClick();
        assertEquals("", field.getText().toString());

        backend.stop();
        field.setText("bo");
        waitUntil(() -> text(search.findViewById(R.id.infoBox), R.id.infoText).startsWith("Det verkar inte gå att söka"));
        search.findViewById(R.id.backButton).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void job7_searchWhileTheListLoadsAndOneQueueForAllRequests() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        serve();
        // The list's fetch, started as the main screen is created, is still on its way while the
        // search is typed.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The main screen is only created here; its fetch is started but not finished when the
        // search is typed.
        ActivityController<ScrollingActivity> starting = Robolectric.buildActivity(ScrollingActivity.class).create();
        ((EditText) search.findViewById(R.id.search)).setText("alfa");
        ScrollingActivity main = starting.start().resume().visible().get();
        waitUntil(() -> rows(search, R.id.searchRV) == 1);
        waitUntil(() -> rows(main, R.id.companyRV) == 1);
        // Counts Volley's network worker threads; one queue of Volley's default size runs four, so
        // a second queue would push the count past four.
        long workers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        assertTrue(workers <= 4);
    }

    @Test
    public void job8_watchingAResultShowsItInTheWatchTabAndUploadsIt() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        report("Beta AB", "Cia", "Förvärv", "100", "10", 2);
        serve();
        ScrollingActivity main = startApp();
        SearchActivity search = search(main, "alfa");
        RecyclerView results = search.findViewById(R.id.searchRV);
        results.getChildAt(0).findViewById(R.id.bevaka).performClick();
        // Waits for the Bevakningar filter, which the tap writes off the main thread.
        waitUntil(() -> withDb(db -> db.filterDao().get("Bevakningar")) != null);
        Filter watch = withDb(db -> db.filterDao().get("Bevakningar"));
        assertEquals("Alfa AB", watch.getFilter());
        // Watching from the search turns on notifications for the filter.
        assertTrue(watch.isNotify());
        search.findViewById(R.id.backButton).performClick();
        // Going back after a watch finishes with result code 5, which returnResult hands to the
        // main screen.
        assertEquals(5, shadowOf(search).getResultCode());
        returnResult(search, main);

        String token = withDb(db -> db.userDao().get().getFirstFireBaseToken());
        waitUntil(() -> backend.update(token) != null);
        // The first uploaded filter carries the watch's name and company.
        JsonNode sent = backend.update(token).path("filters").get(0);
        assertEquals("Bevakningar", sent.path("name").asText());
        assertEquals("Alfa AB", sent.path("filter").asText());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The watch tab now lists the watched company.
        waitUntil(() -> rows(main, R.id.companyRV) == 1);
        assertEquals(List.of("Alfa AB"), column(main, R.id.companyRV, R.id.company));
    }

    @Test
    public void job6_buyingIsRefusedUnlessTheStandInAnswersPaid() throws Exception {
        report("Alfa AB", "Bo", "Förvärv", "100", "10", 1);
        serve();
        ScrollingActivity main = startApp();
        CompanyActivity company = openFirstCompany(main);
        company.findViewById(R.id.statsButton).performClick();
        // A user who has not bought sees the buy prompt instead of statistics.
        assertEquals(View.VISIBLE, company.findViewById(R.id.buyView).getVisibility());
        company.findViewById(R.id.buyBtn).performClick();
        assertTrue(company.isFinishing());
        returnResult(company, main);
        assertEquals(main.getString(R.string.not_bought), ShadowToast.getTextOfLatestToast());
        assertFalse(withDb(db -> db.userDao().get().isBought()));

        // Job 9's way: statistics from the search, bought through the search.
        Billing.answerPaidInTest(true);
        SearchActivity search = search(main, "alfa");
        ((RecyclerView) search.findViewById(R.id.searchRV)).getChildAt(0).findViewById(R.id.stats).performClick();
        CompanyActivity stats = follow(search, CompanyActivity.class);
        waitUntil(() -> stats.findViewById(R.id.buyView).getVisibility() == View.VISIBLE);
        stats.findViewById(R.id.buyBtn).performClick();
        // The purchase result goes from the statistics screen to the search, which finishes and
        // passes it on to the main screen.
        returnResult(stats, search);
        assertTrue(search.isFinishing());
        returnResult(search, main);
        // The user is stored as bought only after the result reaches the main screen, hence the
        // wait.
        waitUntil(() -> withDb(db -> db.userDao().get().isBought()));
    }
}
