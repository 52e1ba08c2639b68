/*
 * Binds a list of FiEntry transactions to rows in a RecyclerView. onBindViewHolder fills each row
 * with a revision marker, publication and transaction dates, the person name only where it differs
 * from the row above, a buy or sell arrow, a computed total and a volume and price line, using the
 * helpers below for numbers and dates. formatPrice is static and StatisticsView also uses it for
 * its totals.
 */
package se.meltenix.insynsappen;

import android.content.Context;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {
    private List<FiEntry> mDataset;
    public final SoundPlayer soundPlayer;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns the list held by the adapter itself, not a copy.
     */
    public List<FiEntry> getDataset() {
        return mDataset;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView person, price, karaktar;
        public ImageView icon;
        public TextView publiceringsdatum;
        public TextView transaktionsdatum;
        public ImageView reviderad;
        public TextView totalSum;
        public LinearLayout transactionInfo;
        /**
         * Used to load the arrow drawables in onBindViewHolder.
         */
        private final Context context;

        public MyViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            layout = v.findViewById(R.id.transaction_layout);
            person = v.findViewById(R.id.person);
            price = v.findViewById(R.id.price);
            karaktar = v.findViewById(R.id.karaktar);
            icon = v.findViewById(R.id.icon);
            publiceringsdatum = v.findViewById(R.id.publicity_date);
            transaktionsdatum = v.findViewById(R.id.transaction_date);
            reviderad = v.findViewById(R.id.reviderad);
            totalSum = v.findViewById(R.id.total);
            transactionInfo = v.findViewById(R.id.transactionInfo);
        }
    }

    /**
     * The context is used only to create the SoundPlayer; rows take theirs from the parent in
     * onCreateViewHolder.
     */
    public TransactionAdapter(List<FiEntry> myDataset, Context context) {
        mDataset = myDataset;
        soundPlayer = new SoundPlayer(context);
    }
    @Override
    public TransactionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction, parent, false);
        return new MyViewHolder(v, parent.getContext());
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String korrigeringsBeskrivning = mDataset.get(position).getKorrigeringsBeskrivning();

        // The marker shows only for corrections that carry a description. Visibility and paint
        // flags are set in both branches throughout, because a recycled holder keeps the state of
        // its previous row.
        if(korrigeringsBeskrivning != null && mDataset.get(position).isKorrigering())
            holder.reviderad.setVisibility(View.VISIBLE);
        else
            holder.reviderad.setVisibility(View.GONE);

        // Dates
        holder.publiceringsdatum.setText(formatDate(mDataset.get(position).getPubliceringsDatum()));
        holder.transaktionsdatum.setText(formatDate(mDataset.get(position).getTransaktionsDatum()));

        // Consecutive rows by the same person show the name once; the previous row's name is
        // fetched with this row's narstaende flag.
        boolean narstaende = mDataset.get(position).isNarstaende();
        String person = mDataset.get(position).getPerson(narstaende);
        if(position > 0 && mDataset.get(position - 1).getPerson(narstaende).equals( person))
            holder.person.setVisibility(View.GONE);
        else {
            holder.person.setVisibility(View.VISIBLE);
            holder.person.setText(person);
        }

        // Buy or sell
        boolean otherKind = false;
        String karaktar = mDataset.get(position).getKaraktar();

        // Förvärv gets an up arrow and Avyttring a down arrow; any other kind gets no icon and its
        // text in parentheses beside the amount.
        if("Förvärv".equals(karaktar))
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_arrow_up));
        else if("Avyttring".equals(karaktar))
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.context, R.drawable.ic_arrow_down));
        else {
            holder.icon.setImageDrawable(null);
            otherKind = true;
        }

        // "( )" beside amount if neither sell nor buy
        holder.karaktar.setText(otherKind ? " (" + karaktar + ")" : "");

        // Total sum
        holder.totalSum.setText(getTotal(mDataset.get(position).getPris(), mDataset.get(position).getVolym(), mDataset.get(position).getValuta()));

        // Details
        holder.price.setText(thousandSpace(mDataset.get(position).getVolym()) + " á " + formatPrice(mDataset.get(position).getPris()) + (mDataset.get(position).getValuta().equals("SEK") ? "" : " " + mDataset.get(position).getValuta()));

        // Rows with status Reviderad get the price line struck through.
        if(mDataset.get(position).getStatus().equals("Reviderad"))
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Today's date shows as Idag; other dates get yyyy-MM-dd plus a trailing space.
     */
    private String formatDate(Date date) {
        return DateUtils.isToday(date.getTime()) ? "Idag" : (dateFormat.format(date) + " ");
    }

    /**
     * Multiplies price by volume after turning a decimal comma into a point, so "12,5" and "100"
     * give 1250, formatted with the default locale's grouping and followed by the currency. Any
     * parse failure, including a null value, yields Oberäknerligt.
     */
    private String getTotal(String pris, String volym, String valuta) {
        try {
            return new DecimalFormat().format(Double.parseDouble(pris.replace(",", ".")) * Double.parseDouble(volym)) + " " + valuta;
        } catch (Exception ignored) {}

        return "Oberäknerligt";
    }

    /**
     * Only integers of 10000 or more get grouping separators; e.g. "9500" is returned as is, while
     * "25000" gets the default locale's separator. Null and non-integer text pass through
     * unchanged.
     */
    private String thousandSpace(String input) {
        if(input == null)
            return null;
        try {
            if(Integer.parseInt(input) < 10000)
                return input;
            return new DecimalFormat().format(Integer.parseInt(input));
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Accepts comma or point decimals; "1234,5" is parsed as 1234.5 and formatted with the default
     * locale's pattern, while null or unparsable input comes back as given.
     */
    public static String formatPrice(String input) {
        if(input != null) {
            try {
                return new DecimalFormat().format(Double.parseDouble(input.replace(",", ".")));
            } catch (Exception e) {
                return input;
            }
        }

        return input;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
