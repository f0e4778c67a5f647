/*
 * Lists a driver's custom bank-detail fields, one row each. The descriptor is the title, and the
 * stored value, or the placeholder when there is none, is the hint of the second view. The list is
 * held by reference, and refreshAdapter rebinds after it is changed in place.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.net.response.GetDriverPaymentDTO;

import java.util.List;

public class BankDetailsCustomFieldAdapter extends RecyclerView.Adapter<BankDetailsCustomFieldAdapter.ViewHolder> {
    private List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> mListCustom;
    private Context mContext;
    private LayoutInflater inflater;

    public BankDetailsCustomFieldAdapter(Context context, List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> data) {
        mContext = context;
        mListCustom = data;
        // The inflater is made once from the given context and reused for every row.
        inflater = LayoutInflater.from(mContext);
    }
    /**
     * notifyDataSetChanged must run on the main thread, as the annotation marks.
     */
    @UiThread
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public BankDetailsCustomFieldAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankDetailsCustomFieldAdapter.ViewHolder(inflater.inflate(R.layout.bank_custom_itme_row, parent, false));
    }

    @Override
    public void onBindViewHolder(BankDetailsCustomFieldAdapter.ViewHolder holder, int position) {


        // Any exception while binding is printed and the row is left as it is, which can include
        // text from a recycled row.
        try{
            holder.tvTitle.setText(mListCustom.get(position).getField_descriptor());
            // A stored value is shown as a hint, not as text. A null or empty value falls back to
            // the placeholder.
            if(!TextUtils.isEmpty(mListCustom.get(position).getField_value())){
                // Setting a hint does not touch the view's text, so any text already entered still
                // hides it.
                holder.tvValue.setHint(mListCustom.get(position).getField_value());
            }else{
                holder.tvValue.setHint(mListCustom.get(position).getPlaceholder_text());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mListCustom.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvValue;

        public ViewHolder(View rowView) {
            super(rowView);
            tvTitle = rowView.findViewById(R.id.tvTitle);
            tvValue = (TextView) rowView
                    .findViewById(R.id.tvValue);

        }
    }
}
