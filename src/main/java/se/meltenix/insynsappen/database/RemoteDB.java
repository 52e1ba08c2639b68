/*
 * Talks to the backend over HTTP through Volley and hands Jackson-parsed results back to the app.
 * Static methods report to the callback object they are given, while getEntries and update report
 * through the abstract hooks a subclass fills in. All requests share one lazily built request
 * queue. The static flags gettingEntries and searching allow only one entry fetch and one search
 * in flight at a time; a call made while its flag is set returns at once with no callback. Each
 * flag is cleared in both its response listener and its error listener.
 */
package se.meltenix.insynsappen.database;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.meltenix.insynsappen.FiEntry;
import se.meltenix.insynsappen.search.SearchCallback;
import se.meltenix.insynsappen.search.SearchResults;
import se.meltenix.insynsappen.stats.StatCallback;
import se.meltenix.insynsappen.stats.StatRequest;
import se.meltenix.insynsappen.stats.Stats;

public abstract class RemoteDB {

    // The system property insynsappen.backend points the app at another backend, such as a local one.
    public static final String URL = System.getProperty("insynsappen.backend", "http://backend.example:8083");
    /**
     * Shared by getAllEntries and getEntries, so a fetch started by either blocks the other until
     * its response or error arrives.
     */
    private static boolean gettingEntries = false;
    /**
     * Set while a search request is pending; search ignores new calls until it is cleared.
     */
    private static boolean searching = false;
    private static RequestQueue queue;

    /**
     * One request queue, with its worker threads, serves every call for as long as the app runs.
     */
    private static synchronized RequestQueue queue(Context context) {
        // synchronized ensures concurrent first calls still create only one queue. Using the
        // application context keeps the queue from holding on to the caller's activity.
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public static void getAllEntries(Context context, RemoteCallback callback) {
        // A call made while a fetch is pending is dropped, and its callback is never invoked.
        if (gettingEntries) return;
        gettingEntries = true;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL + "/entries",
                response -> {
                    // Cleared before parsing, so a parse failure still lets the next fetch
                    // through.
                    gettingEntries = false;
                    ObjectMapper mapper = new ObjectMapper();
                    Container container;
                    try {
                        // A body that does not parse into Container makes readValue throw an
                        // IOException, which is reported through couldNotLoadData.
                        container = mapper.readValue(response, Container.class);
                        callback.gotNewEntries(container.getList());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.couldNotLoadData(e.getMessage());
                    }
                },
                volleyError -> {gettingEntries = false; callback.couldNotLoadData(volleyError.getMessage());});
        try {
            // Only errors thrown while queueing land in this catch; network and HTTP errors arrive
            // through the error listener instead.
            queue(context).add(stringRequest);
        } catch (Exception e) {
            callback.couldNotLoadData(e.getMessage());
        }
    }

    /**
     * Uses the same request and one-at-a-time rule as getAllEntries, but results go to the
     * subclass hooks. notifyUser is passed through unchanged to gotNewEntries.
     */
    public void getEntries(Context context, boolean notifyUser) {
        if (gettingEntries) return;
        gettingEntries = true;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL + "/entries",
                response -> {
                    gettingEntries = false;
                    ObjectMapper mapper = new ObjectMapper();
                    Container container;
                    try {
                        container = mapper.readValue(response, Container.class);
                        gotNewEntries(container.getList(), notifyUser);
                    } catch (IOException e) {
                        e.printStackTrace();
                        couldNotLoadData(e.getMessage());
                    }
                },
                volleyError -> {gettingEntries = false; couldNotLoadData(volleyError.getMessage());});
        try {
            queue(context).add(stringRequest);
        } catch (Exception e) {
            couldNotLoadData(e.getMessage());
        }
    }

    public static void search(Context context, final String search, SearchCallback callback) {
        if (searching) return;
        searching = true;

        // The search text travels as a form parameter in the PUT body: getParams below supplies
        // it, and Volley encodes it as search=<text>.
        final StringRequest stringRequest = new StringRequest(Request.Method.PUT, RemoteDB.URL + "/search",
                response -> {
                    searching = false;
                    ObjectMapper mapper = new ObjectMapper();
                    SearchResults results;
                    try {
                        results = mapper.readValue(response, SearchResults.class);
                        callback.found(results.getResults());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.failed(e.getMessage());
                    }
                },
                volleyError -> {searching = false; callback.failed(volleyError.getMessage()); volleyError.printStackTrace();}
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("search", search);
                return params;
            }
        };

        try {
            queue(context).add(stringRequest);
        } catch (Exception e) {
            callback.failed(e.getMessage());
            e.printStackTrace();
        }
    }

    public static void getStats(Context context, final StatRequest statRequest, StatCallback callback) {
        // Unlike entries and search, stats has no in-flight flag, so each call sends its own POST.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL+"/stats",
                response -> {
                    ObjectMapper mapper = new ObjectMapper()
                            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Stats stats;
                    try {
                        stats = mapper.readValue(response, Stats.class);
                        callback.foundStats(stats);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.error(e.getMessage());
                    }
                },
                error -> callback.error(error.getMessage())
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    return mapper.writeValueAsString(statRequest).getBytes("utf-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON, replacing the form encoding that StringRequest
                // reports by default.
                return "application/json; charset=utf-8";
            }
        };

        try {
            queue(context).add(stringRequest);
        } catch (Exception e) {
            callback.error(e.getMessage());
        }
    }

    /**
     * Uploads the user and their filters in one PUT. A successful reply is ignored, and only
     * failures reach couldNotUploadData.
     */
    public void update(Context context, List<Filter> filters, User user) {
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, URL + "/update",
                response -> {

                },
                volleyError -> couldNotUploadData(volleyError.getMessage())) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // The wrapper gives the body two top-level fields, user and filters,
                    // serialized through its getters.
                    return mapper.writeValueAsString(new UserWrapper(user, filters)).getBytes("utf-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.getBody();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        try {
            queue(context).add(stringRequest);
        } catch (Exception e) {
            couldNotUploadData(e.getMessage());
        }
    }

    /**
     * Holds the user and filters sent by update, so Jackson writes them as one JSON object.
     */
    private class UserWrapper {
        User user;
        List<Filter> filters;

        public UserWrapper(User user, List<Filter> filters) {
            this.user = user;
            this.filters = filters;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public List<Filter> getFilters() {
            return filters;
        }

        public void setFilters(List<Filter> filters) {
            this.filters = filters;
        }
    }

    /**
     * Called by getEntries once the reply parses, with the notifyUser flag that getEntries was
     * given.
     */
    protected abstract void gotNewEntries(List<FiEntry> entries, boolean notifyUser);
    /**
     * Receives parse, network and queueing errors from getEntries as an exception message, which
     * may be null.
     */
    protected abstract void couldNotLoadData(String message);
    /**
     * Receives network and queueing errors from update.
     */
    protected abstract void couldNotUploadData(String message);
}
