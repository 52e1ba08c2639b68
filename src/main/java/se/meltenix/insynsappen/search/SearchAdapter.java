/*
 * Binds a list of SearchResult to rows inflated from search_result, with dates formatted by
 * TransactionAdapter's shared format. The list is held by reference, and getResults returns that
 * same list, so whoever fills it must call a notify method before the rows change. Taps go to the
 * subclass's bevaka and stats with the row's issuer name.
 */
package se.meltenix.insynsappen.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import se.meltenix.insynsappen.R;
import se.meltenix.insynsappen.TransactionAdapter;

/**
 * One row per found issuer: its name, its latest publication date, a watch control and a
 * statistics control. Subclasses decide what watching and statistics do.
 */
public abstract class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {
    private final List<SearchResult> results;

    public SearchAdapter(List<SearchResult> results) {
        this.results = results;
    }

    public List<SearchResult> getResults() {
        return results;
    }

    protected abstract void bevaka(String utgivare);

    protected abstract void stats(String utgivare);

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView utgivare;
        public TextView datum;
        public View bevaka;
        public View stats;

        public MyViewHolder(View v) {
            super(v);
            utgivare = v.findViewById(R.id.utgivare);
            datum = v.findViewById(R.id.datum);
            bevaka = v.findViewById(R.id.bevaka);
            stats = v.findViewById(R.id.stats);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SearchResult result = results.get(position);
        holder.utgivare.setText(result.getUtgivare());
        // A result with no date shows an empty field.
        holder.datum.setText(result.getPubliceringsdatum() == null ? "" : TransactionAdapter.dateFormat.format(result.getPubliceringsdatum()));
        // Listeners are set again on every bind, so a recycled row acts on the issuer it shows now
        // and not on the one it held before.
        holder.bevaka.setOnClickListener(v -> bevaka(result.getUtgivare()));
        holder.stats.setOnClickListener(v -> stats(result.getUtgivare()));
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size, so rows added through getResults() appear after a notify.
        return results.size();
    }
}
