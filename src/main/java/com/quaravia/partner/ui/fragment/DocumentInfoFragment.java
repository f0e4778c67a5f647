/*
 * A form for one document: it shows the picked image from a local file path, lets the user choose
 * an expiry month and year when the document type allows it, and reports an expiry timestamp to
 * the host. newInstance stores the path and expiry flag as arguments, and init reads them. The
 * picker dialog calls onDateSet, which fills mYear and mMonth. On submit those two fields become
 * the last day of that month, or a date 100 years ahead when no month is set, formatted in UTC.
 * The result reaches the host only when the host implements DocumentInfoSubmitListener.
 */
package com.quaravia.partner.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaravia.partner.R;
import com.quaravia.partner.ui.custom.MonthYearPickerDialog;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

public class DocumentInfoFragment extends Fragment implements View.OnClickListener, MonthYearPickerDialog.OnDateSetListener {

    private final String TAG = DocumentInfoFragment.class.getSimpleName();
    private Context mContext;
    private LinearLayout uploadLayout, dateLayout;
    private EditText mEditTextExpiryDate;
    private ImageView ivSelectedDoc;
    /**
     * Year and month from the picker. mMonth is 1-based, as the minus one in onSubmitBtnClicked
     * and the zero-padded text show, and 0 means nothing picked.
     */
    private int mYear;
    private int mMonth;
    private String ImageUrl;
    /**
     * Only 1 makes the expiry field clickable; any other value greys it out, leaving the month at
     * 0.
     */
    private int isExpiry;
    private DocumentInfoSubmitListener documentInfoSubmitListener;

    public DocumentInfoFragment() {
    }

    /**
     * Arguments go under "index", "ImageUrl" and "hasExpiry"; init reads the last two.
     */
    public static DocumentInfoFragment newInstance(int index, String mUrl, int isExpiry) {
        DocumentInfoFragment f = new DocumentInfoFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("ImageUrl", mUrl);
        args.putInt("hasExpiry",isExpiry);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A picked month and year outlive a recreation of the form, as its field shows them.
        if (savedInstanceState != null) {
            mYear = savedInstanceState.getInt("mYear");
            mMonth = savedInstanceState.getInt("mMonth");
        }
        // The listener is set only when the host implements it; otherwise it stays null and
        // submits are silently dropped.
        if (getActivity() instanceof DocumentInfoSubmitListener) {
            documentInfoSubmitListener = (DocumentInfoSubmitListener) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, using the same keys.
        outState.putInt("mYear", mYear);
        outState.putInt("mMonth", mMonth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_document_info, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        ivSelectedDoc = rootView.findViewById(R.id.ivSelectedDoc);
        dateLayout = rootView.findViewById(R.id.dateLayout);
        uploadLayout = rootView.findViewById(R.id.uploadLayout);
        mEditTextExpiryDate = rootView.findViewById(R.id.editText_expiry_date);
        uploadLayout.setOnClickListener(this);
        //get url of image and expiry flag
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            ImageUrl = bundle.getString("ImageUrl");
            isExpiry = bundle.getInt("hasExpiry");
        }
        // Without the click listener the picker can't open, so submit will take the no-month
        // branch unless a month was restored.
        if(isExpiry==1) {
            mEditTextExpiryDate.setOnClickListener(this);
        }else {
            mEditTextExpiryDate.setBackgroundColor(Color.parseColor("#D3D3D3"));
        }
        //load image in imageview
        File imgFile = new  File(ImageUrl);
        // The image is decoded only when the path names an existing file; otherwise the ImageView
        // keeps whatever the layout gave it.
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            ivSelectedDoc.setImageBitmap(myBitmap);
        }
    }

    //handle click of view
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editText_expiry_date:
                onCalenderBtnClicked();
                break;
            case R.id.uploadLayout:
                onSubmitBtnClicked();
                break;
        }
    }

    //handle calender
    private void onCalenderBtnClicked() {
        MonthYearPickerDialog pd = new MonthYearPickerDialog();
        pd.setListener(this);
        // The listener is set directly and the target fragment is also set, so the dialog can
        // reach this fragment either way.
        pd.setTargetFragment(this, 0);
        pd.show(getFragmentManager(), "MonthYearPickerDialog");
    }

    //handle click of submit button
    private void onSubmitBtnClicked() {
        // No month picked, as for a type without expiry: the no-expiry date goes instead.
        if (mMonth == 0) {
            onNABtnClicked();
            return;
        }
        Calendar calendar = Calendar.getInstance(AppUtil.getCurrentLocale(mContext));
        // Calendar months are 0-based: a picked month of 2 becomes index 1, which is February.
        int monthIndex = mMonth - 1;
        // The picked year and month, on their first day, are set before lastDayOfMonth reads the
        // calendar, so it sees the picked month and year and not the current ones.
        calendar.set(mYear, monthIndex, 1);
        // Only year, month and day are set, so the time of day stays the current clock time; the
        // day becomes whatever AppUtil.lastDayOfMonth returns for the picked month.
        calendar.set(mYear, monthIndex, AppUtil.lastDayOfMonth(calendar));
        // The local moment is converted to UTC and written with a literal Z, matching the format
        // used for the no-month date.
        String formattedTime = DateTimeUtil.getFormattedTime(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
        if (documentInfoSubmitListener != null) {
            documentInfoSubmitListener.onDocumentInfoSubmit(formattedTime);
        }
    }

    //handle click of NA button
    private void onNABtnClicked() {
        Calendar calendar = Calendar.getInstance();
        // A moment 100 years after now, from the default-locale calendar, sent in the same UTC
        // format.
        calendar.add(Calendar.YEAR, 100);
        String formattedTime = DateTimeUtil.getFormattedTime(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
        if (documentInfoSubmitListener != null) {
            documentInfoSubmitListener.onDocumentInfoSubmit(formattedTime);
        }
    }

    //method to set month and year
    @Override
    public void onDateSet(int year, int month) {
        mYear = year;
        mMonth = month;
        // Month 3 shows as "03 / " followed by the year; the text is only for display, since
        // submit reads the fields.
        String monthYearText = String.format("%02d / %d", month, year);
        mEditTextExpiryDate.setText(monthYearText);
    }

    //callback receiving the formatted expiry date
    public interface DocumentInfoSubmitListener {
        /**
         * Receives the UTC timestamp string built on submit.
         */
        void onDocumentInfoSubmit(String expiryDate);
    }
}
