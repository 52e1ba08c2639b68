/*
 * Shows one company's insider transactions, or, when opened with a "statistics" name instead, the
 * statistics screen for that name. onCreate parses the company from a JSON intent extra and closes
 * at once if neither extra is given. It then wires the period and chart-type buttons and shows the
 * net traded value. findUserBought reads the stored user on a worker thread to set bought, which
 * decides whether toggleStats shows statistics or the buy panel; statistics-only launches toggle
 * without a tap. showStats reads the user again and asks RemoteDB for figures that it hands to
 * StatisticsView.
 */
package se.meltenix.insynsappen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import se.meltenix.insynsappen.database.AppDatabase;
import se.meltenix.insynsappen.database.RemoteDB;
import se.meltenix.insynsappen.database.User;
import se.meltenix.insynsappen.stats.StatCallback;
import se.meltenix.insynsappen.stats.StatRequest;
import se.meltenix.insynsappen.stats.Stats;

public class CompanyActivity extends AppCompatActivity {

    private ImageButton barometer;
    private ImageButton diagram;
    private Button statsButton;
    /**
     * Parsed from the "company" extra; null when the extra is missing or is not valid JSON for
     * CompanyEntry.
     */
    private CompanyEntry company;
    private TextView companyTitle;
    private TextView todaysSum;
    private TextView currency;
    private LinearLayout totalToday;
    private ImageView backButton;
    private LinearLayout container;
    private LinearLayout statButtons;
    private LinearLayout topStatButtons;
    StatisticsView statisticsView;
    private RecyclerView entryRV;
    private LinearLayout buyView;
    private ExtendedFloatingActionButton buyBtn;
    /**
     * True while the statistics or buy panel replaces the transaction list; toggleStats flips it.
     */
    private boolean statvisible = false;
    /**
     * Name from the "statistics" extra; when set, the screen shows statistics for this name and
     * hides the company total.
     */
    private String statistics;
    private Button m6;
    private Button m1;
    /**
     * Set from the stored User on a background thread in findUserBought; it stays false until that
     * read finishes, or when no user is stored.
     */
    private boolean bought = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // Both extras are read before the check below, which needs them both.
        company = getCompany(getIntent());
        statistics = getIntent().getStringExtra("statistics");

        // With neither extra there is nothing to show, so the activity closes before any view is
        // looked up.
        if (company == null && statistics == null) {
            finish();
            return;
        }

        buyView = findViewById(R.id.buyView);

        backButton = findViewById(R.id.backButton);

        m6 = findViewById(R.id.m6);
        m1 = findViewById(R.id.m1);

        barometer = findViewById(R.id.barometer);
        diagram = findViewById(R.id.diagram);

        buyBtn = findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(v -> {
            // Returns result code RESULT_FIRST_USER + 2, which is 3, to the activity that started
            // this one for a result.
            setResult(RESULT_FIRST_USER + 2);
            finish();
        });

        // The two period buttons act as a pair: the chosen one is tinted with the accent colour
        // and the other is reset to white.
        m6.setOnClickListener(l -> {
            statisticsView.setMonths(6);
            m6.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
            m1.setBackgroundTintList(getResources().getColorStateList(R.color.white));
        });
        m1.setOnClickListener(l -> {
            statisticsView.setMonths(1);
            m1.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
            m6.setBackgroundTintList(getResources().getColorStateList(R.color.white));
        });

        // Diagram and barometer are exclusive modes; selected state and tint are set on both so
        // that only one looks active.
        diagram.setOnClickListener(l -> {
            barometer.setSelected(false);
            diagram.setSelected(true);
            diagram.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
            barometer.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            statisticsView.setDiagram(true);
        });

        barometer.setOnClickListener(l -> {
            barometer.setSelected(true);
            diagram.setSelected(false);
            barometer.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
            diagram.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            statisticsView.setDiagram(false);
        });

        statButtons = findViewById(R.id.statButtons);
        topStatButtons = findViewById(R.id.topStatButtons);
        statsButton = findViewById(R.id.statsButton);
        // Without a company (a statistics-only launch) the toggle button is hidden, and
        // findUserBought opens the panel instead.
        if (company == null) statsButton.setVisibility(View.GONE);
        statsButton.setOnClickListener(l -> toggleStats());
        companyTitle = findViewById(R.id.companyTitle);
        todaysSum = findViewById(R.id.todaysSum);
        currency = findViewById(R.id.currency);
        totalToday = findViewById(R.id.totalToday);
        if (statistics != null) {
            totalToday.setVisibility(View.GONE);
            companyTitle.setText(statistics);
        } else
            companyTitle.setText(company.getCompany());
        backButton.setOnClickListener(l -> {
            finish();
        });

        // -1 marks "no total": it stays -1 for a statistics-only launch, and getTotal returns it
        // for an unknown transaction type or an unparsable number.
        double sum = -1;
        if (company != null)
            sum = getTotal(company.getEntries());
        if (company != null) {
            if (sum == -1) {
                totalToday.setVisibility(View.INVISIBLE);
            } else {
                totalToday.setVisibility(View.VISIBLE);
                try {
                    // DecimalFormat uses the default locale's grouping and at most three decimals,
                    // e.g. 12345.5 shows as "12,345.5" in an English locale.
                    DecimalFormat formatter = new DecimalFormat();
                    todaysSum.setText(formatter.format(sum));
                } catch (Exception e) {
                    // If formatting fails, the row is hidden rather than left with stale text.
                    totalToday.setVisibility(View.INVISIBLE);
                }
            }
        }

        entryRV = findViewById(R.id.entryRV);
        container = findViewById(R.id.container);
        statisticsView = findViewById(R.id.statisticsView);
        // Sizes are unknown until layout, so the first global-layout pass hands the container's
        // measured size to statisticsView; the listener removes itself so this runs once.
        ViewTreeObserver vto = container.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = container.getMeasuredWidth();
                int height = container.getMeasuredHeight();
                statisticsView.setMetrics(width, height);
            }
        });
        entryRV.setLayoutManager(new LinearLayoutManager(this));
        // A statistics-only launch gets an empty list, so the adapter is never given null.
        entryRV.setAdapter(new TransactionAdapter(company != null ? company.getEntries() : new ArrayList<>(), this));
        findUserBought();

    }

    /**
     * Switches between the transaction list and the statistics area. Closing restores the list and
     * the total row; opening shows statistics through showStats when the user has bought,
     * otherwise it shows the buy panel.
     */
    private void toggleStats() {
        if (statvisible) {
            statvisible = false;
            entryRV.setVisibility(View.VISIBLE);
            statisticsView.setVisibility(View.GONE);
            statButtons.setVisibility(View.GONE);
            topStatButtons.setVisibility(View.GONE);
            // A company without a total keeps its total row hidden.
            totalToday.setVisibility(todaysSum.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            buyView.setVisibility(View.GONE);
            totalToday.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            statsButton.setText(getResources().getString(R.string.statistik));
        } else {
            if (bought) {
                showStats();
                statsButton.setText(getResources().getString(R.string.visa_senaste));
            } else {
                entryRV.setVisibility(View.GONE);
                buyView.setVisibility(View.VISIBLE);
                buyView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                statvisible = true;
                statsButton.setText(getResources().getString(R.string.visa_senaste));
            }
        }
        // Keeps the button row's selected state in step with statvisible.
        statButtons.setSelected(statvisible);
    }

    /**
     * Reads the stored user on a new thread, since Room rejects queries on the main thread by
     * default. For a statistics-only launch it then posts toggleStats to the UI thread; because
     * bought is already set by then, this opens the statistics or the buy panel as appropriate.
     */
    private void findUserBought() {
        new Thread(() -> {
            AppDatabase appDatabase = Room.databaseBuilder(this, AppDatabase.class, getResources().getString(R.string.database_name)).build();
            User user = appDatabase.userDao().get();
            if (user != null)
                bought = user.isBought();
            if (statistics != null) {
                runOnUiThread(() -> {
                    toggleStats();
                });
            }
            appDatabase.close();
        }).start();
    }

    /**
     * Shows the statistics views at once, then fetches data in the background. The results arrive
     * later through the callback, which passes either the stats or an error message to
     * statisticsView.
     */
    private void showStats() {
        statvisible = true;
        statButtons.setVisibility(View.VISIBLE);
        topStatButtons.setVisibility(View.VISIBLE);
        entryRV.setVisibility(View.GONE);
        statisticsView.setVisibility(View.VISIBLE);
        totalToday.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        entryRV.setVisibility(View.GONE);
        new Thread(() -> {
            AppDatabase appDatabase = Room.databaseBuilder(this, AppDatabase.class, getResources().getString(R.string.database_name)).build();
            User user = appDatabase.userDao().get();
            // With no stored user, no request is made.
            if (user != null) {
                // The request carries the user's first Firebase token and one subject: the company
                // name, or the statistics name when no company was given.
                String uuid = user.getFirstFireBaseToken();
                RemoteDB.getStats(this, new StatRequest(uuid, new String[]{company != null ? company.getCompany() : statistics}), new StatCallback() {
                    @Override
                    public void foundStats(Stats stats) {
                        statisticsView.setStats(stats);
                    }

                    @Override
                    public void error(String reason) {
                        statisticsView.error(reason);
                    }
                });
            }
            appDatabase.close();
        }).start();
        statisticsView.setVisibility(View.VISIBLE);
        statisticsView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    /**
     * Net value of the transactions: acquisitions ("Förvärv") add price times volume and disposals
     * ("Avyttring") subtract it. Any other type, or a parse failure, gives -1. Example: buying 100
     * at "12,50" and selling 40 at "13" gives 1250 − 520 = 730.
     */
    private double getTotal(List<FiEntry> entries) {
        double sum = 0;
        try {
            for (FiEntry e : entries) {
                if ("Förvärv".equals(e.getKaraktar())) {
                    sum += getTotal(e.getPris(), e.getVolym());
                } else if ("Avyttring".equals(e.getKaraktar())) {
                    sum -= getTotal(e.getPris(), e.getVolym());
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return sum;
    }

    private double getTotal(String pris, String volume) throws Exception {
        // Prices may use a decimal comma, so "12,50" becomes 12.5 before multiplying; volume is
        // parsed as is. Null or non-numeric text throws, and the caller turns that into -1.
        return Double.parseDouble(pris.replace(",", ".")) * Double.parseDouble(volume);
    }

    /**
     * Deserialises the "company" extra with Jackson; returns null when the extra is absent or
     * cannot be parsed.
     */
    private CompanyEntry getCompany(Intent intent) {
        try {
            String companyJson = intent.getStringExtra("company");
            if (companyJson != null) {
                ObjectMapper mapper = new ObjectMapper();
                return mapper.readValue(companyJson, CompanyEntry.class);
            }
        } catch (IOException e) {
            //empty
        }
        return null;
    }

    /**
     * The back and buy buttons both close through here, so the slide-out animation plays on each
     * of them.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }
}
