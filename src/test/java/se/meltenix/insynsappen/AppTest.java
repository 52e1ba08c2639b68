package se.meltenix.insynsappen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import se.meltenix.insynsappen.backend.Backend;
import se.meltenix.insynsappen.database.AppDatabase;

/**
 * Runs the app from its start against the backend stand-in. RemoteDB reads the backend's URL once
 * per Robolectric sandbox, so the stand-in is one per sandbox, on a free port, and each test
 * hands it its own reports.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Backend backend;
    static int port;
    final List<Map<String, Object>> reports = new ArrayList<>();
    Path data;

    @Before
    public void startBackend() throws Exception {
        // Robolectric's Android clock starts in 1970; the host's clock is the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        data = Files.createTempFile("reports", ".json");
        serve();
        if (backend == null) {
            backend = new Backend(data, 0);
            port = backend.port();
            System.setProperty("insynsappen.backend", "http://127.0.0.1:" + port);
        }
        backend.setData(data);
    }

    @After
    public void restartBackend() throws Exception {
        try {
            new java.net.Socket("127.0.0.1", port).close();
        } catch (java.io.IOException down) {
            backend = new Backend(data, port);
        }
    }

    /** A report published daysAgo days before now, traded the day before that. */
    void report(String utgivare, String person, String karaktar, String volym, String pris, int daysAgo) {
        Instant published = Instant.now().minus(daysAgo, ChronoUnit.DAYS);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("publiceringsDatum", published.toString());
        r.put("transaktionsDatum", published.minus(1, ChronoUnit.DAYS).toString());
        r.put("utgivare", utgivare);
        r.put("person", person);
        r.put("befattning", "VD");
        r.put("narstaende", false);
        r.put("karaktar", karaktar);
        r.put("instrument", "Aktie");
        r.put("volym", volym);
        r.put("pris", pris);
        r.put("handelsplats", "XSTO");
        r.put("korrigering", false);
        r.put("firstTimeReport", false);
        r.put("linkedToProgram", false);
        r.put("status", "Aktuell");
        r.put("valuta", "SEK");
        reports.add(r);
    }

    /** Writes the reports made so far to the stand-in's data file. */
    void serve() throws Exception {
        Files.write(data, new ObjectMapper().writeValueAsBytes(reports));
    }

    /**
     * Also waits for the reports' fetch to end: RemoteDB fetches the reports one fetch at a time,
     * and a reply that a finished test leaves undelivered would hold it up for the tests after it.
     */
    ScrollingActivity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ScrollingActivity main = follow(splash, ScrollingActivity.class);
        View message = main.findViewById(R.id.message);
        waitUntil(() -> withDb(db -> db.userDao().get()) != null
                && (rows(main, R.id.companyRV) > 0 || message.getVisibility() == View.VISIBLE));
        return main;
    }

    /** Starts the activity that from has asked for, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it. */
    static void returnResult(Activity from, Activity to) {
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Opens the first company row of the main screen. */
    static CompanyActivity openFirstCompany(ScrollingActivity main) {
        RecyclerView rv = main.findViewById(R.id.companyRV);
        waitUntil(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();
        return follow(main, CompanyActivity.class);
    }

    /** Opens the search from the main screen and waits for what the stand-in finds for text. */
    static SearchActivity search(ScrollingActivity main, String text) {
        main.findViewById(R.id.searchBtn).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search)).setText(text);
        RecyclerView rv = search.findViewById(R.id.searchRV);
        waitUntil(() -> rv.getChildCount() > 0);
        return search;
    }

    /** The texts of one view in each row of a list, as the list binds them. */
    static List<String> column(Activity activity, int list, int id) {
        RecyclerView rv = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            texts.add(text(bound(rv, i), id));
        return texts;
    }

    /** The row at position, as the list binds it. */
    static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static <T> T withDb(Function<AppDatabase, T> query) {
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "insynsappen.db")
                .allowMainThreadQueries().build();
        try {
            return query.apply(db);
        } finally {
            db.close();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    /** Lets the app's threads, the stand-in and the main looper run until cond holds. */
    static void waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (cond.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int rows(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
