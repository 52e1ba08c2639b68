package se.meltenix.insynsappen;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import se.meltenix.insynsappen.billing.Billing;
import se.meltenix.insynsappen.database.AppDatabase;
import se.meltenix.insynsappen.database.Filter;
import se.meltenix.insynsappen.database.RemoteDB;
import se.meltenix.insynsappen.database.User;

/**
 * The main screen: the latest reports from the backend, one row per company, newest first. Beside
 * "all", a tab per saved Filter shows only the companies that it names.
 */
public class ScrollingActivity extends AppCompatActivity {
    private static final String WATCH = "Bevakningar";
    private static final int SEARCH = 2;

    private final List<CompanyEntry> companies = new ArrayList<>();
    // One adapter per tab, since CompanyAdapter tells of an empty list only when it stays empty.
    private final List<CompanyAdapter> adapters = new ArrayList<>();
    // Each tab's ";"-separated terms: "" keeps every company, null (the watch tab before the first
    // watch) keeps none.
    private final List<String> terms = new ArrayList<>();
    private boolean loaded = false;
    private RecyclerView companyRV;
    private TextView message;
    private TabLayout tabs;
    private RemoteDB remoteDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        companyRV = findViewById(R.id.companyRV);
        message = findViewById(R.id.message);
        tabs = findViewById(R.id.tabs);
        companyRV.setLayoutManager(new LinearLayoutManager(this));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.searchBtn).setOnClickListener(v -> startActivityForResult(new Intent(this, SearchActivity.class), SEARCH));

        remoteDB = new RemoteDB() {
            @Override
            protected void gotNewEntries(List<FiEntry> entries, boolean notifyUser) {
                showEntries(entries);
            }

            @Override
            protected void couldNotLoadData(String reason) {
                showMessage(getString(R.string.could_not_load));
            }

            @Override
            protected void couldNotUploadData(String reason) {
                Toast.makeText(ScrollingActivity.this, R.string.could_not_upload, Toast.LENGTH_LONG).show();
            }
        };
        loadTabs(false);
        remoteDB.getEntries(this, false);
    }

    private AppDatabase openDatabase() {
        return Room.databaseBuilder(getApplicationContext(), AppDatabase.class, getString(R.string.database_name)).build();
    }

    /**
     * Room refuses the main thread. On the first start the one User row is stored, with a random
     * token that identifies the app to the backend. With upload, the user and its filters are sent
     * to the backend too.
     */
    private void loadTabs(boolean upload) {
        new Thread(() -> {
            AppDatabase db = openDatabase();
            User user = db.userDao().get();
            boolean firstStart = user == null;
            if (firstStart) {
                user = new User();
                user.setFirstFireBaseToken(UUID.randomUUID().toString());
                db.userDao().insert(user);
                user = db.userDao().get();
            }
            List<Filter> filters = db.filterDao().getAll(user.getUid());
            db.close();
            User stored = user;
            runOnUiThread(() -> {
                setTabs(filters);
                if (firstStart)
                    showHint();
                if (upload)
                    remoteDB.update(this, filters, stored);
            });
        }).start();
    }

    /**
     * On the first start a HoleView overlay walks through the main screen's controls, a hole
     * around one at a time.
     */
    private void showHint() {
        HoleView hint = findViewById(R.id.hint);
        SoundPlayer soundPlayer = new SoundPlayer(this);
        hint.setDrawer(new HoleDrawer(ContextCompat.getColor(this, R.color.overlay)) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            void draw(Canvas canvas, int width, int height, int x, int y, int r) {
                Path shade = new Path();
                shade.setFillType(Path.FillType.EVEN_ODD);
                shade.addRect(0, 0, width, height, Path.Direction.CW);
                shade.addCircle(x, y, r, Path.Direction.CW);
                paint.setColor(mBackgroundColor);
                canvas.drawPath(shade, paint);
            }
        });
        hint.setOnClickListener(v -> nextHint(hint, soundPlayer));
        hint.setVisibility(View.VISIBLE);
        // Positions are known once the screen is laid out.
        hint.post(() -> nextHint(hint, soundPlayer));
    }

    /**
     * Moves the hole onto the search control, then onto the watch tab; the tap after the last
     * step folds the hint away.
     */
    private void nextHint(HoleView hint, SoundPlayer soundPlayer) {
        View[] targets = {findViewById(R.id.searchBtn), tabs.getTabAt(tabs.getTabCount() - 1).view};
        int[] texts = {R.string.hint_search, R.string.hint_watch};
        int step = hint.getStep();
        if (step >= targets.length) {
            hint.setVisibility(View.GONE);
            soundPlayer.playFold();
            return;
        }
        View target = targets[step];
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        hint.getLocationInWindow(origin);
        int r = Math.max(target.getWidth(), target.getHeight()) / 2 + (int) (8 * getResources().getDisplayMetrics().density);
        hint.step(at[0] - origin[0] + target.getWidth() / 2, at[1] - origin[1] + target.getHeight() / 2, r);
        ((TextView) findViewById(R.id.hintText)).setText(texts[step]);
        soundPlayer.playHint();
    }

    private void setTabs(List<Filter> filters) {
        int selected = Math.max(tabs.getSelectedTabPosition(), 0);
        tabs.removeAllTabs();
        adapters.clear();
        terms.clear();
        addTab(getString(R.string.alla), "");
        boolean watching = false;
        for (Filter filter : filters) {
            addTab(filter.getName(), filter.getFilter());
            watching |= WATCH.equals(filter.getName());
        }
        // The watch tab is there before the first watch makes its Filter.
        if (!watching)
            addTab(WATCH, null);
        // No tab is selected after removeAllTabs, so this selection always reaches showTab.
        tabs.selectTab(tabs.getTabAt(Math.min(selected, tabs.getTabCount() - 1)));
    }

    private void addTab(String name, String filter) {
        adapters.add(new CompanyAdapter(new ArrayList<>()) {
            @Override
            protected void changedButEmpty() {
                if (companyRV.getAdapter() == this)
                    showMessage(getString(R.string.empty_list));
            }
        });
        terms.add(filter);
        tabs.addTab(tabs.newTab().setText(name), false);
    }

    /**
     * Rows show once the tab's filter has run over the companies.
     */
    private void showTab(int position) {
        if (position < 0 || position >= adapters.size())
            return;
        CompanyAdapter adapter = adapters.get(position);
        companyRV.setAdapter(adapter);
        if (!loaded)
            return;
        message.setVisibility(View.GONE);
        String filter = terms.get(position);
        adapter.setData(filter == null ? new ArrayList<>() : companies);
        adapter.getFilter().filter(filter == null ? "" : filter);
    }

    /**
     * FiEntry's order puts one company's reports together, so each run of one issuer becomes one
     * CompanyEntry. The companies are then sorted newest first.
     */
    private void showEntries(List<FiEntry> entries) {
        Collections.sort(entries);
        companies.clear();
        CompanyEntry current = null;
        for (FiEntry entry : entries) {
            if (current == null || !current.getCompany().equals(entry.getUtgivare())) {
                current = new CompanyEntry(entry.getUtgivare(), new ArrayList<>());
                companies.add(current);
            }
            current.getEntries().add(entry);
        }
        Collections.sort(companies);
        loaded = true;
        showTab(tabs.getSelectedTabPosition());
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * SearchActivity answers 5 when issuers were watched; CompanyActivity answers RESULT_FIRST_USER
     * + 2 (3) for its buy button, which SearchActivity passes on, as 6 when it also watched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5 || resultCode == 6)
            loadTabs(true);
        if (resultCode == RESULT_FIRST_USER + 2 || resultCode == 6)
            buy();
    }

    /**
     * Asks the app store's billing; only a paid answer stores the user as bought.
     */
    private void buy() {
        Billing.purchase(paid -> {
            if (!paid) {
                Toast.makeText(this, R.string.not_bought, Toast.LENGTH_LONG).show();
                return;
            }
            new Thread(() -> {
                AppDatabase db = openDatabase();
                User user = db.userDao().get();
                user.setBought(true);
                db.userDao().update(user);
                db.close();
                runOnUiThread(() -> Toast.makeText(this, R.string.bought, Toast.LENGTH_LONG).show());
            }).start();
        });
    }
}
