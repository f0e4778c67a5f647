/*
 * Shows one row per driver document type and then a footer row. Each type is paired with the
 * uploaded document found for it in the document list. The row gets a name, an image, an expiry, a
 * check mark and an upload button from that pairing. Both lists are held by reference from the
 * constructor, so callers change them and then call refreshAdapter to redraw. Taps on each row's
 * camera, gallery and upload buttons go to the listener set through setDocumentItemClickListener,
 * with the row's image view and adapter position.
 */
package com.quaravia.partner.ui.adapter;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravia.partner.R;
import com.quaravia.partner.model.DriverDocument;
import com.quaravia.partner.model.DriverDocumentType;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DateTimeUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<DriverDocument> mListDriverDocument;
    /**
     * Sets the row order: position i shows element i of this list, and getItemCount and
     * getItemViewType size the list from it.
     */
    private List<DriverDocumentType> mListDriverDocumentType;

    private DocumentItemClickListener documentItemClickListener;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int FOOTER_VIEW = 2;
    private final int DEFAULT_VIEW = 1;

    public DocumentsAdapter(Context context, List<DriverDocument> objects, List<DriverDocumentType> documentTypes) {
        mContext = context;
        mListDriverDocument = objects;
        mListDriverDocumentType = documentTypes;
        inflater = LayoutInflater.from(mContext);
    }

    public void setDocumentItemClickListener(DocumentItemClickListener itemClickListener) {
        this.documentItemClickListener = itemClickListener;
    }

    @UiThread
    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public DocumentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DocumentsAdapter.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView;

        switch (viewType) {
            case DEFAULT_VIEW:
                contentView = inflater.inflate(R.layout.item_document, parent, false);
                viewHolder = new DocumentsAdapter.ViewHolder(contentView);
                break;

            // The footer reuses the row ViewHolder class. Views that its layout lacks come back
            // null from findViewById.
            case FOOTER_VIEW:
                contentView = inflater.inflate(R.layout.recycler_view_footer, parent, false);
                viewHolder = new DocumentsAdapter.ViewHolder(contentView);
                break;

            default:

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DocumentsAdapter.ViewHolder holder, final int position) {

        // Footer rows fall through to default and stay as inflated.
        switch (getItemViewType(position)) {
            case DEFAULT_VIEW:

                DriverDocumentType documentType =
                        mListDriverDocumentType.get(position);
                // indexOf compares by DriverDocument.equals against a probe built from the type id
                // alone, so the match is whatever that equality decides. -1 means no document
                // exists for this type.
                int indexOf = mListDriverDocument.indexOf(new DriverDocument(documentType.getId()));

                final DriverDocument document;
                if (indexOf >= 0) {
                    document = mListDriverDocument.get(indexOf);
                } else {
                    document = null;
                }

                //displaying doc details
                String name = documentType.getName();
                // The document's own name replaces the type name only when it is non-null and
                // non-empty.
                if (document != null && !AppUtil.isNullOrEmpty(document.getName())) {
                    name = document.getName();
                }
                holder.docName.setText(name);

                // An image is only requested when the document has a URL. Otherwise the row shows
                // the placeholder with CENTER_INSIDE scaling.
                if (document != null && !AppUtil.isNullOrEmpty(document.getDocUrl())) {
                    Log.i("DocumentsAdapter", "@Robin position: " + position + ", url: " + document.getDocUrl());
                    holder.docImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A width of 0 in resize keeps the aspect ratio and targets a height of
                    // document_min_height. onlyScaleDown leaves images already shorter than that
                    // at their own size.
                    Picasso.with(mContext)
                            .load(document.getDocUrl())
                            .resize(0, mContext.getResources().getDimensionPixelSize(R.dimen.document_min_height)) // resizes the image to these dimensions (in pixel)
                            .onlyScaleDown()
                            .into(holder.docImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.docImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Hides the second image view, which the no-document branch
                                    // makes visible.
                                    holder.docImage1.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // A failed load shows the add icon centred without cropping
                                    // and leaves docImage1 as it was.
                                    holder.docImage.setImageResource(R.drawable.ic_add_circle_dark_24);
                                    holder.docImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                }
                            });
                } else {
                    // A recycled row drops the image, or the pending load, of the document it
                    // showed before, and shows the add mark again.
                    Picasso.with(mContext).cancelRequest(holder.docImage);
                    holder.docImage.setImageDrawable(null);
                    holder.docImage1.setVisibility(View.VISIBLE);
                    holder.docImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                // Expiry, check mark and upload button show only for types that have a document.
                if (document != null) {
                    // A missing or empty expiry reads NA. Any other value is converted from UTC to
                    // local time and shown as two-digit month, slash, four-digit year.
                    holder.docExpiry.setText(
                            document.getExpiryDate() == null || document.getExpiryDate().equals("") ?
                                    "NA" :
                                    DateTimeUtil.utcToLocal(document.getExpiryDate(), "MM/yyyy"));

                    // Verified wins over valid: isVerified 1 gives the double check, otherwise
                    // isValid 1 gives the single check, otherwise a transparent image sits over
                    // the circle background.
                    holder.imageCheck.setImageResource(document.getIsVerified() == 1 ?
                            R.drawable.ic_check_double_white :
                            document.getIsValid() == 1 ? R.drawable.ic_check_white
                                    : android.R.color.transparent);
                    holder.imageCheck.setBackground(mContext.getResources().getDrawable(R.drawable.circle_fill_currency_fountain));
                    // Within a row that has a document, the upload button is visible only while
                    // uploadStatus is 0.
                    holder.btnUpload.setVisibility(document.uploadStatus == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // Every view set in the document branch is reset here, because a recycled
                    // holder may still carry another document's values.
                    holder.docExpiry.setText("");
                    holder.imageCheck.setImageDrawable(null);
                    holder.imageCheck.setBackground(null);
                    holder.btnUpload.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * With 4 types the count is 5, and getItemViewType maps position 4 to the footer.
     */
    @Override
    public int getItemCount() {
        // One row per document type, then the footer.
        return mListDriverDocumentType.size() + 1;
    }

    /**
     * Each callback receives the row's document image view and its adapter position, which getItem
     * turns back into a document type.
     */
    public interface DocumentItemClickListener {
        void onCameraMenuSelected(ImageView imageView, int pos);

        void onGalleryMenuSelected(ImageView imageView, int pos);

        void onUploadMenuSelected(ImageView imageView, int pos);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer comes after the last type's row.
        return (position == mListDriverDocumentType.size()) ? FOOTER_VIEW : DEFAULT_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView docImage, docImage1, imageCheck, btnCamera, btnGallery, btnUpload;
        public TextView docName, docExpiry;

        public ViewHolder(View rowView) {
            super(rowView);

            docImage = rowView.findViewById(R.id.imageView_document);
            docImage1 = rowView.findViewById(R.id.imageView_document1);
            docName = rowView.findViewById(R.id.textView_document);
            docExpiry = rowView.findViewById(R.id.textView_expiry_date);

            imageCheck = rowView.findViewById(R.id.imageView_check);
            btnCamera = rowView.findViewById(R.id.imageView_camera);
            btnGallery = rowView.findViewById(R.id.imageView_gallery);
            btnUpload = rowView.findViewById(R.id.imageView_upload);

            // findViewById returns null when the inflated layout has no such id, so a listener is
            // attached only to buttons that exist in the row.
            if (btnCamera != null) {
                btnCamera.setOnClickListener(this);
            }
            if (btnGallery != null) {
                btnGallery.setOnClickListener(this);
            }
            if (btnUpload != null) {
                btnUpload.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped while no listener is set. The position is read at click time, so it
            // follows inserts and removals made since binding.
            if (documentItemClickListener != null) {
                switch (view.getId()) {
                    case R.id.imageView_camera:
                        documentItemClickListener.onCameraMenuSelected(docImage, getAdapterPosition());
                        break;
                    case R.id.imageView_gallery:
                        documentItemClickListener.onGalleryMenuSelected(docImage, getAdapterPosition());
                        break;
                    case R.id.imageView_upload:
                        documentItemClickListener.onUploadMenuSelected(docImage, getAdapterPosition());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Positions match mListDriverDocumentType. The footer position is one past its end, and get
     * throws there.
     */
    public DriverDocumentType getItem(int pos) {
        return mListDriverDocumentType.get(pos);
    }
}
