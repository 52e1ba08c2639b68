/*
 * List adapter for companies and their insider transactions, with text filtering and date headers.
 * setData only fills the unfiltered list; rows come from filteredDataSet, which only a filter pass
 * replaces, so nothing shows until a filter has run. Each row fills a nested TransactionAdapter, a
 * date header shown only when it differs from the previous row's, a type icon, and the net value
 * with a sign. Tapping a row serialises its entry to JSON and starts CompanyActivity. Subclasses
 * implement changedButEmpty, which runs when a filter pass leaves an empty list empty.
 */
package se.meltenix.insynsappen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

abstract class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Everything passed to setData; the filter reads from this list.
     */
    private final List<CompanyEntry> unfiltered = new ArrayList<>();
    /**
     * What the RecyclerView shows; only publishResults changes it.
     */
    private final List<CompanyEntry> filteredDataSet = new ArrayList<>();
    /**
     * Day-only format used for headers older than yesterday.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public CompanyAdapter(List<CompanyEntry> entries) {
        setData(entries);
    }

    @NonNull
    private List<CompanyEntry> getDataset() {
        return filteredDataSet;
    }

    /**
     * Replaces the source list; the visible rows change only after the next filter pass.
     */
    public void setData(List<CompanyEntry> entries) {
        clear();
        unfiltered.addAll(entries);
    }

    /**
     * Checks the visible list, so it is true before the first filter pass even after data has been
     * set.
     */
    public boolean isEmpty() {
        return filteredDataSet.isEmpty();
    }

    /**
     * Only the source list is cleared; visible rows stay until the next filter pass.
     */
    public void clear() {
        unfiltered.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry, but onCreateViewHolder inflates the same layout for every
        // type.
        return filteredDataSet.get(position).getViewType();
    }

    /**
     * The parent's context is cast to Activity because rows start activities through it and load
     * drawables with it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company, parent, false);
        return new MyViewHolder(view, (Activity) parent.getContext());
    }

    /**
     * Fills one row. The nested transaction list is refilled in place and refreshed at the end.
     * The date header is hidden when the previous row yields the same date string, so rows from
     * one day sit under one header. The icon is chosen from the first transaction's type only.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

        final MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.company.setText(filteredDataSet.get(position).getCompany());
        ((TransactionAdapter) holder.transactionRV.getAdapter()).getDataset().clear();
        ((TransactionAdapter) holder.transactionRV.getAdapter()).getDataset().addAll(filteredDataSet.get(position).getEntries());
        // -1 means the total could not be computed.
        double total = getTotal(filteredDataSet.get(position).getEntries());
        DecimalFormat formatter = new DecimalFormat();
        String type = filteredDataSet.get(position).getEntries().get(0).getKaraktar();
        String datum = getDateString(filteredDataSet.get(position));
        String prev = position > 0 ? getDateString(filteredDataSet.get(position - 1)) : "";
        if (datum.equals(prev)) {
            holder.when.setVisibility(View.GONE);
        } else {
            holder.when.setText(datum.toUpperCase());
            holder.when.setVisibility(View.VISIBLE);
        }
        // Share trades get the stock icon, any type containing "Lösen" the option icon,
        // "Tilldelning" the give icon, and anything else the unknown icon.
        if ("Förvärv".equals(type) || "Avyttring".equals(type)) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_stock));
        } else if (type.contains("Lösen")) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_option));
        } else if ("Tilldelning".equals(type)) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_give));
        } else {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_dunno));
        }
        try {
            // The magnitude is shown here and the sign separately in direction.
            holder.total.setText(formatter.format(Math.abs(total)));
        } catch (Exception e) {
            total = -1;
        }
        // Totals below -1 get a red minus and positive totals a green plus; anything else hides
        // the sign.
        if (total < -1) {
            holder.direction.setVisibility(View.VISIBLE);
            holder.direction.setText("-");
            holder.direction.setTextColor(ContextCompat.getColor(holder.context, R.color.red));
        } else if (total > 0) {
            holder.direction.setVisibility(View.VISIBLE);
            holder.direction.setText("+");
            holder.direction.setTextColor(ContextCompat.getColor(holder.context, R.color.green));
        } else {
            holder.direction.setVisibility(View.GONE);
        }
        // An unknown total hides the value text.
        if (total == -1)
            holder.total.setVisibility(View.GONE);
        else holder.total.setVisibility(View.VISIBLE);
        holder.linearLayout.setOnClickListener(view -> {
            // The row's position now, since a filter can move a row without binding it again. It
            // is NO_POSITION (-1) for a row that the filter has just removed.
            int now = holder.getAdapterPosition();
            if (now >= 0 && filteredDataSet.size() > now)
                clicked(holder.context, filteredDataSet.get(now));
        });
        holder.transactionRV.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hook for subclasses, called after a filter pass when both the old and the new visible lists
     * are empty.
     */
    protected abstract void changedButEmpty();

    /**
     * Finds the newest publication date by sorting a copy newest first, so the entry's own list
     * keeps its order; an entry without transactions gives "".
     */
    private String getDateString(CompanyEntry ce) {
        List<FiEntry> list = new ArrayList<>(ce.getEntries());
        Collections.sort(list, new Comparator<FiEntry>() {
            @Override
            public int compare(FiEntry fiEntry, FiEntry fiEntry2) {
                return fiEntry2.getPubliceringsDatum().compareTo(fiEntry.getPubliceringsDatum());
            }
        });
        return list.isEmpty() ? "" : formatDate(list.get(0).getPubliceringsDatum());
    }

    /**
     * Returns "Idag" for today and "Igår" when adding one day makes the date today, i.e.
     * yesterday; other dates become yyyy-MM-dd followed by a space.
     */
    private String formatDate(Date datum) {
        if (DateUtils.isToday(datum.getTime())) return "Idag";
        if (DateUtils.isToday(datum.getTime() + DateUtils.DAY_IN_MILLIS)) return "Igår";
        return dateFormat.format(datum) + " ";
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void removeAdsClicked() {

    }

    /**
     * Passes the entry as JSON in the "company" extra, which CompanyActivity parses back, with
     * request code 1. If serialising fails, no activity is started.
     */
    private void clicked(Activity context, CompanyEntry companyEntry) {
        Intent intent = new Intent(context, CompanyActivity.class);
        try {
            ObjectMapper mapper = new ObjectMapper();
            String companyJson = mapper.writeValueAsString(companyEntry);
            intent.putExtra("company", companyJson);
            context.startActivityForResult(intent, 1);
            context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Net value: acquisitions add price times volume and disposals subtract it; any other type, or
     * a parse failure, returns -1.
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
        } catch (ExpectedException ex) {
            return -1;
        }
        return sum;
    }

    /**
     * Wraps any parse failure, including a null price, in ExpectedException, so the caller handles
     * a single checked type.
     */
    private double getTotal(String pris, String volume) throws ExpectedException {
        try {
            return Double.parseDouble(pris.replace(",", ".")) * Double.parseDouble(volume);
        } catch (Exception e) {
            throw new ExpectedException(e);
        }
    }

    @Override
    public int getItemCount() {
        return filteredDataSet.size();
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread. The
     * query is split on ";" into alternatives, and a row is kept if its company name contains any
     * trimmed alternative, ignoring case; e.g. "abb;volvo" keeps both "ABB Ltd" and "Volvo AB". An
     * empty query keeps every row.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString();
            List<CompanyEntry> filteredList = new ArrayList<>();
            if (charString.isEmpty()) {
                filteredList.addAll(unfiltered);
            } else {
                for (CompanyEntry row : unfiltered) {
                    String[] filters = charString.split(";");
                    if (matches(filters, row.getCompany())) {
                        filteredList.add(row);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        private boolean matches(String[] filters, String company) {
            for (String filter : filters) {
                if (company.toLowerCase().contains(filter.trim().toLowerCase()))
                    return true;
            }
            return false;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            ArrayList filteredDataSetTemp = (ArrayList) results.values;
            boolean shouldCall = false;
            // Checked before the list is replaced, because afterwards the old state is gone.
            if (filteredDataSet.isEmpty() && filteredDataSetTemp.isEmpty())
                shouldCall = true;
            // The diff is computed against the old contents before they are replaced, then
            // dispatched, so the RecyclerView updates only the changed rows.
            DiffUtil.DiffResult diffs = DiffUtil.calculateDiff(new MyDiffCallback(filteredDataSet, filteredDataSetTemp));
            filteredDataSet.clear();
            filteredDataSet.addAll(filteredDataSetTemp);
            diffs.dispatchUpdatesTo(CompanyAdapter.this);
            if (shouldCall)
                changedButEmpty();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Holds one company row. Each holder gets its own nested TransactionAdapter, starting empty,
     * which onBindViewHolder fills.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public UntouchableRecyclerView transactionRV;
        public TextView company;
        public TextView total;
        public ImageView icon;
        public TextView direction;
        public TextView when;
        private final Activity context;

        public MyViewHolder(View v, Activity context) {
            super(v);
            this.context = context;
            linearLayout = v.findViewById(R.id.adapter_layout);
            transactionRV = v.findViewById(R.id.childRv);
            company = v.findViewById(R.id.company);
            total = v.findViewById(R.id.total);
            icon = v.findViewById(R.id.icon);
            direction = v.findViewById(R.id.direction);
            when = v.findViewById(R.id.when);
            transactionRV.setLayoutManager(new LinearLayoutManager(context));
            transactionRV.setAdapter(new TransactionAdapter(new ArrayList<>(), context));
        }
    }

    /**
     * A checked Throwable used only to carry a failed number parse from the two-argument getTotal
     * to the list version.
     */
    private class ExpectedException extends Throwable {
        public ExpectedException(Exception e) {
        }
    }

    /**
     * Compares old and new visible lists for DiffUtil; rows count as the same item when their
     * company names are equal.
     */
    private class MyDiffCallback extends DiffUtil.Callback {
        private final List<CompanyEntry> olds;
        private final List<CompanyEntry> news;

        public MyDiffCallback(List<CompanyEntry> olds, List<CompanyEntry> news) {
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
            return olds.get(oldItemPosition).getCompany().equals(news.get(newItemPosition).getCompany());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Position 0 in either list never counts as unchanged, so the top row is rebound on
            // each update; other pairs are unchanged when they hold the same number of
            // transactions.
            return oldItemPosition != 0 && newItemPosition != 0 && olds.get(oldItemPosition).getEntries().size() == news.get(newItemPosition).getEntries().size();
        }
    }

}
