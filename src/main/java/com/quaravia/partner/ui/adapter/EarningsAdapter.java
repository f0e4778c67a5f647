/*
 * Lists earning entries, one row each, with the entry's date in local time and the driver payout
 * after the current locale's currency symbol. The list is held by reference, so callers change it
 * and then call refreshAdapter. A tap anywhere on a row goes to the listener with the row view and
 * its adapter position.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.EarningData;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class EarningsAdapter extends RecyclerView.Adapter<EarningsAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<EarningData> mListEarnings;

    private EarningsItemClickListener earningItemClickListener;

    public EarningsAdapter(Context context, List<EarningData> objects) {
        mContext = context;
        mListEarnings = objects;
        inflater = LayoutInflater.from(mContext);
    }

    public void setEarningsItemClickListener(EarningsItemClickListener itemClickListener) {
        this.earningItemClickListener = itemClickListener;
    }

    @UiThread
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.row_earnings, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EarningData entry = mListEarnings.get(position);
        Locale currentLocale = AppUtil.getCurrentLocale(mContext);
        // Currency.getInstance needs a locale that has a country and throws
        // IllegalArgumentException otherwise. The symbol is looked up again for each bound row.
        String currencySign = Currency.getInstance(currentLocale).getSymbol();

        holder.date.setText(DateTimeUtil.utcToLocal(entry.getDate(), "E, dd-MM-yyyy"));
        // Two decimals in the locale's number format: a payout of 12.5 shows as the symbol, a
        // space and 12.50, with a comma as the separator in locales that use one.
        holder.amount.setText(currencySign +  " " +
                String.format(currentLocale,"%.2f", entry.getPayToDriver()));
    }

    @Override
    public int getItemCount() {
        return mListEarnings.size();
    }


    public interface EarningsItemClickListener {
        void onEarningsItemClick(View imageView, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView date, amount;

        public ViewHolder(View rowView) {
            super(rowView);
            date = rowView.findViewById(R.id.textView_date);
            amount = rowView.findViewById(R.id.textView_amount);
            // The whole row is the click target, and the view passed on is the row itself.
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (earningItemClickListener != null) {
                earningItemClickListener.onEarningsItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Positions match mListEarnings one to one.
     */
    public EarningData getItem(int pos) {
        return mListEarnings.get(pos);
    }
}
