package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.net.response.GetDriverPaymentDTO;
import com.quaravia.partner.receiver.BankDetailEditListner;

import java.util.List;

/**
 * Lists the editable custom bank fields. Every text change is reported to the listener with the
 * field's position and its full current text.
 */
public class EditBankDetailsCustomFieldAdapter extends RecyclerView.Adapter<EditBankDetailsCustomFieldAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private BankDetailEditListner listner;
    private List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> mListCustom;

    public EditBankDetailsCustomFieldAdapter(Context context, List<GetDriverPaymentDTO.DataBean.CustomFieldsBean> data, BankDetailEditListner listner1) {
        mContext = context;
        mListCustom = data;
        listner=listner1;
        inflater = LayoutInflater.from(mContext);
    }

    @UiThread
    public void refreshAdapter() {
        notifyDataSetChanged();
    }


    @Override
    public EditBankDetailsCustomFieldAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.edit_bank_custom_itme_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final EditBankDetailsCustomFieldAdapter.ViewHolder holder, final int position) {

        holder.etTitle.setText(mListCustom.get(position).getField_descriptor());
        // A recycled row's watcher belongs to the field it showed before, so it goes before the
        // text is set.
        holder.etValue.removeTextChangedListener(holder.watcher);
        // getField_value() must not be null. An empty value clears the text and shows the field's
        // placeholder as a hint instead.
        if(mListCustom.get(position).getField_value().length()>0)
            holder.etValue.setText(mListCustom.get(position).getField_value());
        else {
            holder.etValue.setText("");
            holder.etValue.setHint(mListCustom.get(position).getPlaceholder_text());
        }


        // Added after the value is set, so filling the field during bind does not report a change.
        // The position is the one captured at bind time; the row keeps its one watcher.
        holder.etValue.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String ans = holder.etValue.getText().toString();
                listner.OnBankItemClickListener(position,ans);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getItemCount() {

        return mListCustom.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView etTitle;
        public EditText etValue;
        TextWatcher watcher;

        public ViewHolder(View rowView) {
            super(rowView);
            etTitle = rowView.findViewById(R.id.etTitle);

            etValue = rowView.findViewById(R.id.etValue);
        }
    }
}
