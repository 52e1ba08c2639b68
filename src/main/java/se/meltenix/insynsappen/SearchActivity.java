/*
 * Runs a search screen where each change to the text either asks RemoteDB for matching companies
 * or, when the user has only typed more, narrows the last results in place. Results are sorted,
 * filtered by issuer substring and shown through a SearchAdapter, with DiffUtil working out the
 * list changes. From a result the user can add the issuer to the watch filter stored in the local
 * Room database, or open CompanyActivity; result codes 5, 3 and 6 tell the caller what happened.
 */
package se.meltenix.insynsappen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import se.meltenix.insynsappen.database.AppDatabase;
import se.meltenix.insynsappen.database.Filter;
import se.meltenix.insynsappen.database.RemoteDB;
import se.meltenix.insynsappen.database.User;
import se.meltenix.insynsappen.search.SearchAdapter;
import se.meltenix.insynsappen.search.SearchCallback;
import se.meltenix.insynsappen.search.SearchResult;

public class SearchActivity extends AppCompatActivity {

    private EditText search;
    private ImageView clearBtn;
    private LinearLayout infoBox;
    private TextView infoText;
    private TextWatcher searchWatcher;
    private RecyclerView searchRV;
    private LinearLayoutManager mLayoutManager;
    /**
     * Results of the latest remote search, narrowed in place by removeUnmatching and copied into
     * the adapter by printResults.
     */
    private List<SearchResult> lastResults = new ArrayList<>();
    /**
     * Text length at the end of the previous change, used to tell typing from deleting.
     */
    private int lastCount = 0;
    /**
     * Query of the latest remote search; local filtering is allowed only while the text still
     * starts with it.
     */
    private String lastRemoteString;
    private SearchAdapter searchAdapter;
    private ImageView backButton;
    /**
     * Set once a watch is added, so that onActivityResult can report 6 instead of 3.
     */
    private boolean addedFilters = false;
    private static final Executor WATCHES = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        search = findViewById(R.id.search);
        clearBtn = findViewById(R.id.clearBtn);
        infoBox = findViewById(R.id.infoBox);
        infoText = findViewById(R.id.infoText);
        searchRV = findViewById(R.id.searchRV);
        backButton = findViewById(R.id.backButton);
        mLayoutManager = new LinearLayoutManager(this);

        backButton.setOnClickListener((view) -> {
            finish();
        });

        clearBtn.setOnClickListener((view) -> {
            search.setText("");
        });

        setFocus();
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();

                // Below 2 characters there is no search: the list is hidden and the prompt is
                // shown. Local filtering has narrowed the last results, so the next text is
                // searched anew.
                if(len < 2) {
                    lastRemoteString = null;
                    clearBtn.setVisibility(View.GONE);
                    searchRV.setVisibility(View.GONE);
                    infoText.setText(getResources().getString(R.string.search));
                    infoBox.setVisibility(View.VISIBLE);
                } else {
                    infoBox.setVisibility(View.GONE);
                    searchRV.setVisibility(View.VISIBLE);

                    // Filtrera lokalt om texten bara har förlängts sedan senaste sökningen
                    if(lastRemoteString != null &&
                            editable.toString().startsWith(lastRemoteString)
                            && lastCount <= len) {
                        // Example: after a remote search for "ab", typing "abc" filters locally,
                        // since "abc" starts with "ab" and 2 <= 3; deleting back from "abc" to
                        // "ab" gives lastCount 3 > 2 and a new remote search.
                        removeUnmatching(editable.toString());
                        printResults();
                    } else {
                        // Set before the request is sent, so further typing with this prefix takes
                        // the local path instead of sending more requests.
                        lastRemoteString = editable.toString();
                        RemoteDB.search(SearchActivity.this, editable.toString(), new SearchCallback() {
                            @Override
                            public void found(List<SearchResult> results) {
                                lastResults = results;
                                Collections.sort(lastResults);
                                // Text typed while the reply was on its way narrows it too.
                                removeUnmatching(search.getText().toString());
                                printResults();
                            }
                            @Override
                            public void failed(String error) {
                                // The list is left as it was; only the info box and its message
                                // change.
                                infoBox.setVisibility(View.VISIBLE);
                                infoText.setText("Det verkar inte gå att söka just nu. Försök senare.");
                            }
                        });
                    }

                    clearBtn.setVisibility(View.VISIBLE);
                }
                // Recorded on every change, including those below 2 characters.
                lastCount = len;
            }
        };
        search.addTextChangedListener(searchWatcher);
        searchRV.setLayoutManager(mLayoutManager);
        searchAdapter = new SearchAdapter(new ArrayList<>()) {
            @Override
            protected void bevaka(String utgivare) {
                // Room refuses queries on the main thread by default, so the database is opened,
                // used and closed on a worker thread, one watch after the other.
                WATCHES.execute(() -> {
                    AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                            AppDatabase.class, getString(R.string.database_name)).build();
                    User u = db.userDao().get();
                    Filter f = db.filterDao().get("Bevakningar");
                    if(f != null) {
                        // The watch filter is one string of issuers joined by semicolons; each
                        // watch appends one more, even when it is already present.
                        f.setFilter(f.getFilter() + ";" + utgivare);
                        db.filterDao().update(f);
                    } else {
                        f = new Filter();
                        f.setFilter(utgivare);
                        f.setName("Bevakningar");
                        f.setUid(u.getUid());
                        f.setNotify(true);
                        // insert returns the new row id as a long, cast here to the int fid.
                        int fid = (int) db.filterDao().insert(f);
                        f.setFid(fid);
                    }
                    db.close();
                });

                // Runs at once on the main thread, so the result code and the toast do not wait
                // for the database write.
                setResult(5);
                addedFilters = true;
                Toast.makeText(SearchActivity.this, "Lagt till under fliken Bevakningar", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void stats(String utgivare) {
                Intent intent = new Intent(SearchActivity.this, CompanyActivity.class);
                try {
                    intent.putExtra("statistics", utgivare);
                    // Request code 4 is the one onActivityResult checks.
                    startActivityForResult(intent, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        searchAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

        searchRV.setAdapter(searchAdapter);
    }

    /**
     * The diff must be computed before the adapter's list is cleared, because the callback reads
     * that same list as the old side; after that the list is refilled with the entries of
     * lastResults and the diff is sent to the adapter.
     */
    private void printResults() {

        MyDiffCallback diffCallback = new MyDiffCallback(searchAdapter.getResults(), lastResults);

        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);

        searchAdapter.getResults().clear();
        searchAdapter.getResults().addAll(lastResults);
        result.dispatchUpdatesTo(searchAdapter);

        // Each update shows the list from its first item.
        mLayoutManager.scrollToPositionWithOffset(0,0);

        // With no results the info box is shown with whatever text infoText last held.
        if (lastResults.isEmpty()) {
            searchRV.setVisibility(View.GONE);
            infoBox.setVisibility(View.VISIBLE);
        } else {
            searchRV.setVisibility(View.VISIBLE);
            infoBox.setVisibility(View.GONE);
        }
    }

    /**
     * Two entries are the same item when they have the same issuer, and unchanged when their
     * publication dates are equal.
     */
    private class MyDiffCallback extends DiffUtil.Callback {

        private final List<SearchResult> olds;
        private final List<SearchResult> news;

        public MyDiffCallback(List<SearchResult> olds, List<SearchResult> news) {
            this.olds = olds;
            this.news = news;
        }

        @Override
        public int getOldListSize() {
            return olds.size();
        }

        @Override
        public int getNewListSize() {
            return news.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return olds.get(oldItemPosition).getUtgivare().equals(news.get(newItemPosition).getUtgivare());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return olds.get(oldItemPosition).getPubliceringsdatum().equals(news.get(newItemPosition).getPubliceringsdatum());
        }
    }

    /**
     * Removes the first result whose issuer does not contain the text, ignoring case, then starts
     * over on the shortened list; the break leaves the loop over the list just changed. Example:
     * for "ab" and issuers Abba, Cab, Xyz, one pass removes Xyz and the next finds nothing to
     * remove.
     */
    private void removeUnmatching(String text) {
        for(SearchResult res : lastResults) {
            if(!res.getUtgivare().toLowerCase().contains(text.toLowerCase())) {
                lastResults.remove(res);
                removeUnmatching(text);
                break;
            }
        }
    }

    /**
     * Requests focus, then after 200 ms sends a synthetic press and release at the field's
     * top-left corner through dispatchTouchEvent.
     */
    private void setFocus() {
        search.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 3 from the CompanyActivity started with request code 4 closes this screen as
        // well, passing on 6 when a watch was added here and 3 otherwise.
        if(resultCode == 3 && requestCode == 4) {
            setResult(addedFilters ? 6 : 3);
            finish();
        }
    }
}
