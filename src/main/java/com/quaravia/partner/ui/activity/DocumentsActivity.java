/*
 * Lists the driver's documents against the available document types, and lets the driver attach an
 * image to a chosen type by camera or gallery and upload it. The server list loads on create. A
 * menu tap records the type position and the matching document position, then either uploads at
 * once or launches the camera or gallery. onActivityResult receives the image and opens an info
 * form, and the form's submit callback fills in the document and sends a multipart upload. The
 * image path, URI, both indices and the expiry flag carry state between these asynchronous steps,
 * and they are saved in the instance state so they survive recreation.
 */
package com.quaravia.partner.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaravia.partner.R;
import com.quaravia.partner.db.ProfileTable;
import com.quaravia.partner.model.DriverDocument;
import com.quaravia.partner.model.DriverDocumentType;
import com.quaravia.partner.net.APIError;
import com.quaravia.partner.net.ResponseResolver;
import com.quaravia.partner.net.RestClient;
import com.quaravia.partner.net.response.GetDriverDocResponse;
import com.quaravia.partner.net.response.UploadDriverDocResponse;
import com.quaravia.partner.ui.adapter.DocumentsAdapter;
import com.quaravia.partner.ui.fragment.DocumentInfoFragment;
import com.quaravia.partner.utils.AppUtil;
import com.quaravia.partner.utils.DialogUtil;
import com.quaravia.partner.utils.NetworkUtil;
import com.quaravia.partner.utils.Prefs;
import com.quaravia.partner.utils.UriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Serves as its own listener for toolbar clicks, for the adapter's per-row menu taps and for the
 * info form's submit.
 */
public class DocumentsActivity extends BaseActivity implements View.OnClickListener, DocumentsAdapter.DocumentItemClickListener, DocumentInfoFragment.DocumentInfoSubmitListener {
    private final String TAG = DocumentsActivity.class.getSimpleName();
    private Context mContext = this;
    private RecyclerView mRecyclerView;
    /**
     * The three request codes tell apart the camera result, the gallery result and the permission
     * result in their callbacks, so they only need to differ from one another.
     */
    private final int REQUEST_CODE_TAKE_PICTURE = 1588;
    private final int REQUEST_CODE_PICK_PICTURE_FROM_GALLERY = 1589;
    private final int REQUEST_READ_STORAGE_PERMISSION = 1792;
    private DocumentsAdapter mDocumentAdapter;
    /**
     * Both lists are handed to the adapter by reference in initView. They are therefore cleared
     * and refilled in place rather than reassigned, and the adapter sees the new contents after
     * refreshAdapter.
     */
    private List<DriverDocument> mListDocument = new ArrayList<>();
    private List<DriverDocumentType> mListDocumentType = new ArrayList<>();
    /**
     * Absolute path of the local image file to upload. It is set when the camera file is created
     * or the gallery image is copied, and read by uploadDriverDocumentsAsync.
     */
    private String mImageFilePath;
    /**
     * Position of the tapped row in mListDocumentType.
     */
    private int mDocumentTypeIndex;
    /**
     * Position in mListDocument of the document for the selected type. indexOf yields -1 when the
     * driver has none yet, and onDocumentInfoSubmit handles that case.
     */
    private int mDocumentIndex;
    /**
     * The selected type's has-expiry value, passed to the info form when it opens.
     */
    private int isExpiry;
    private ProgressBar progressBar;
    /**
     * Content URI string for the image file. It is shown as the document's URL until a successful
     * upload replaces it with the server's URL.
     */
    private String mImageUri;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        // A form left open, or a camera still to answer, needs the picked image and its type back.
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState. Without this restore, a camera
            // result arriving after recreation would have no file path.
            mImageFilePath = savedInstanceState.getString("mImageFilePath");
            mImageUri = savedInstanceState.getString("mImageUri");
            mDocumentTypeIndex = savedInstanceState.getInt("mDocumentTypeIndex");
            mDocumentIndex = savedInstanceState.getInt("mDocumentIndex");
            isExpiry = savedInstanceState.getInt("isExpiry");
        }
        initView();
        // Runs after initView because the callbacks use progressBar and the adapter created there.
        fetchDriverDocumentsAsync();

        // Set the status bar to dark-semi-transparentish
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#0f2c46"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selection state so that onActivityResult and onDocumentInfoSubmit still find
        // it if the activity is destroyed while the camera or gallery is open.
        outState.putString("mImageFilePath", mImageFilePath);
        outState.putString("mImageUri", mImageUri);
        outState.putInt("mDocumentTypeIndex", mDocumentTypeIndex);
        outState.putInt("mDocumentIndex", mDocumentIndex);
        outState.putInt("isExpiry", isExpiry);
    }

    private void initView() {
        initToolbar(findViewById(R.id.layout_toolbar));
        progressBar = findViewById(R.id.progressBar);

        mRecyclerView = findViewById(R.id.recyclerView_documents);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter holds the same list objects this activity later refills.
        mDocumentAdapter = new DocumentsAdapter(mContext, mListDocument, mListDocumentType);
        mRecyclerView.setAdapter(mDocumentAdapter);
        mDocumentAdapter.setDocumentItemClickListener(this);
    }

    private void initToolbar(View toolbar) {
        ((TextView) toolbar.findViewById(R.id.header_title)).setText(R.string.title_documents);
        // The left header button goes back, and the right one returns to the home screen.
        toolbar.findViewById(R.id.header_menu_left).setOnClickListener(this);

        toolbar.findViewById(R.id.header_menu_right).setOnClickListener(this);
        toolbar.findViewById(R.id.header_menu_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_menu_left:
                onBackPressed();
                break;
            case R.id.header_menu_right:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask builds an intent for HomeActivity's component that
                // clears the task and starts it as the new root. This activity then finishes with
                // a fade.
                Intent mainIntent = Intent.makeRestartActivityTask(cn);
                startActivity(mainIntent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    private void uploadDriverDocumentsAsync(final DriverDocument document) {
        // Without a connection the upload is not sent and only a dialog is shown.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }
        // The token comes from preferences, defaulting to an empty string, and travels as a
        // plain-text multipart field like the ids and the date.
        String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
        RequestBody accessTokenBody = RequestBody.create(MediaType.parse("text/plain"), accessToken);
        RequestBody driverIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(document.getDriverId()));
        RequestBody docTypeIdBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(document.getTypeId()));
        RequestBody expiryDateBody = RequestBody.create(MediaType.parse("text/plain"),  document.getExpiryDate());

        // Reads whatever file mImageFilePath points at, so the field must refer to this document's
        // image when the call is made.
        File file = new File(mImageFilePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("doc_file", file.getName(), fileBody);

        RestClient.getApiService().uploadDriverDoc(accessTokenBody, driverIdBody, docTypeIdBody, expiryDateBody, multipartBody).enqueue(new ResponseResolver<UploadDriverDocResponse>(this, true) {

            @Override
            public void onSuccess(@NonNull UploadDriverDocResponse response) {
                Log.e(TAG, "uploadDriverDoc:: onSuccess: " + response);
                // A null error means success. The document is then marked uploaded (status 1) and
                // its local URI is swapped for the server's URL before the list redraws.
                if (response.getError() == null) {
                    DialogUtil.showMessageDialog(mContext, "Upload Document", response.getMessage(), null);
                    document.uploadStatus = 1;
                    document.setDocUrl(response.getDocUrl());
                    mDocumentAdapter.refreshAdapter();
                } else {
                    handleErrorResponse(response, "Upload Document");
                }
            }

            @Override
            public void onFailure(@NonNull APIError error) {
                Log.e(TAG, "uploadDriverDoc:: onFailure: " + error);
                DialogUtil.showMessageDialog(mContext, "Upload Document", error.getErrorMsg(), null);
            }
        });
    }

    private void fetchDriverDocumentsAsync() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            DialogUtil.showMessageDialog(mContext, "Internet Issue", getString(R.string.msg_no_internet), null);
            return;
        }
        // The progress bar is hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);

        String accessToken = Prefs.with(mContext).getString("tp_access_token", "");
        RestClient.getApiService().getDriverDocs(accessToken).enqueue(new ResponseResolver<GetDriverDocResponse>(this, false) {
            @Override
            public void onSuccess(@NonNull GetDriverDocResponse response) {
                progressBar.setVisibility(View.GONE);

                Log.e(TAG, "getDriverDocs:: onSuccess: " + response);
                // The data is applied only when there is no error and data is present; otherwise
                // the error handler shows a dialog titled Documents.
                if (response.getError() == null && response.getData() != null) {
                    setResponseDataToUI(response.getData());
                } else {
                    handleErrorResponse(response, "Documents");
                }
            }

            @Override
            public void onFailure(@NonNull APIError error) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "getDriverDocs:: onFailure: " + error);
                DialogUtil.showMessageDialog(mContext, "Documents", error.getErrorMsg(), null);
            }
        });
    }

    private void setResponseDataToUI(@NonNull GetDriverDocResponse.GetDriverDocResponseData data) {
        // Replaces both lists wholesale with the server's, dropping any locally added documents.
        mListDocument.clear();
        mListDocument.addAll(data.documentList);

        mListDocumentType.clear();
        mListDocumentType.addAll(data.documentTypeList);

        mDocumentAdapter.refreshAdapter();
    }

    @Override
    public void onUploadMenuSelected(ImageView item, int position) {
        Log.i(TAG, "onUploadMenuSelected...");
        // The tapped position indexes the type list, not the document list.
        mDocumentTypeIndex = position;
        // Finds the element of mListDocument that equals a DriverDocument built from the selected
        // type's id.
        mDocumentIndex = mListDocument.indexOf(new DriverDocument(mListDocumentType.get(mDocumentTypeIndex).getId()));
        // Uploads using the image path currently stored in mImageFilePath.
        uploadDriverDocumentsAsync(mListDocument.get(mDocumentIndex));
    }

    @Override
    public void onCameraMenuSelected(ImageView item, int position) {
        mDocumentTypeIndex = position;
        mDocumentIndex = mListDocument.indexOf(new DriverDocument(mListDocumentType.get(mDocumentTypeIndex).getId()));
        // Stored before the camera opens because the form is built later, in onActivityResult.
        isExpiry = mListDocumentType.get(mDocumentTypeIndex).getHas_expiry();
        dispatchTakePictureIntent();
    }

    @Override
    public void onGalleryMenuSelected(ImageView item, int position) {
        Log.i(TAG, "onGalleryMenuSelected...");
        mDocumentTypeIndex = position;
        mDocumentIndex = mListDocument.indexOf(new DriverDocument(mListDocumentType.get(mDocumentTypeIndex).getId()));
        isExpiry = mListDocumentType.get(mDocumentTypeIndex).getHas_expiry();
        // If permission is missing, a request is made and false is returned. The gallery then
        // opens from onRequestPermissionsResult once the user grants it.
        boolean granted = tryToGetReadExternalStoragePermissionIfNotAvailable();
        if (granted) {
            dispatchGalleryIntent();
        }
    }

    private boolean tryToGetReadExternalStoragePermissionIfNotAvailable() {
        // Stays false while a permission request is pending, so the caller does not open the
        // gallery yet.
        boolean granted = false;
        //Check if permission is already available
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            //Ask for READ_EXTERNAL_STORAGE Permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            }, REQUEST_READ_STORAGE_PERMISSION);
        } else {
            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_READ_STORAGE_PERMISSION: {
                // grantResults can be empty if the request was interrupted, hence the length
                // check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchGalleryIntent();
                } else {
                    Toast.makeText(this, "To pick image from gallery, App Requires Location Permissions", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera writes into the file passed as EXTRA_OUTPUT, so mImageFilePath
                // already holds the picture and the result intent is not read.
                if (resultCode == Activity.RESULT_OK) {
                    // Compression starts on its own thread while the form opens, so the two
                    // proceed side by side.
                    compressImageAsync(mImageFilePath);
                    DocumentInfoFragment fragment = DocumentInfoFragment.newInstance(0, mImageFilePath, isExpiry);
                    addFragment(R.id.fragment_container, fragment, true, "DOCUMENT_INFO");
                }
                break;

            case REQUEST_CODE_PICK_PICTURE_FROM_GALLERY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Resolves the returned content URI to a file-system path through UriHelper.
                    String realPathFromURI = UriHelper.getPath(mContext, data.getData());
                    try {
                        // Copies the picked image into a new app image file, so compression and
                        // upload act on that copy.
                        File photoFile = AppUtil.createImageFile(mContext);
                        AppUtil.copyFile(new File(realPathFromURI), photoFile);

                        mImageFilePath = photoFile.getAbsolutePath();
                        // mImageFilePath and mImageUri now describe the copy, which is what the
                        // later upload sends.
                        Uri photoURI = FileProvider.getUriForFile(mContext, "com.tr1pp.part.fileprovider", photoFile);
                        mImageUri = photoURI.toString();
                        compressImageAsync(mImageFilePath);

                        // The form is given the path of the picked original.
                        DocumentInfoFragment fragment = DocumentInfoFragment.newInstance(0, realPathFromURI, isExpiry);
                        addFragment(R.id.fragment_container, fragment, true, "DOCUMENT_INFO");
                    } catch (IOException e) {
                        // Any IOException from creating or copying the file ends here, and no form
                        // is opened.
                        e.printStackTrace();
                        Toast.makeText(this, "The picked image could not be read.", Toast.LENGTH_LONG).show();
                    }

                }
                break;
        }
    }

    private void compressImageAsync(final String imageFilePath) {
        // Create background thread to compress image
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtil.compressImageFile(imageFilePath, 80, 1000, 1000);
            }
        }).start();
    }

    /**
     * Queries the URI for the media DATA column and returns its value from the first row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = AppUtil.createImageFile(mContext);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, "No file could be made for the picture.", Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mImageFilePath = photoFile.getAbsolutePath();
                // A FileProvider URI lets the camera app write into this app's file. Its string is
                // kept as the document's provisional URL.
                Uri photoURI = FileProvider.getUriForFile(mContext, "com.tr1pp.part.fileprovider", photoFile);
                mImageUri = photoURI.toString();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }
        }
    }

    private void dispatchGalleryIntent() {
        // GET_CONTENT restricted to image MIME types lets the user pick from any image source.
        Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
        myIntent.setType("image/*");
        startActivityForResult(myIntent, REQUEST_CODE_PICK_PICTURE_FROM_GALLERY);
    }

    @Override
    public void onDocumentInfoSubmit(String date) {
        // The form is removed before the upload so the list with the pending document is visible.
        removeFragment(R.id.fragment_container);

        // No document exists yet for the selected type, so create one for the current driver
        if(mDocumentIndex < 0){
            final DriverDocument obj = new DriverDocument(mListDocumentType.get(mDocumentTypeIndex).getId());
            // A new document takes the driver id from the stored profile, since no server record
            // supplies it.
            obj.setDriverId(new ProfileTable(getApplication()).getProfile().getId());
            mListDocument.add(obj);
            // The new document is last in the list, so its index is size minus one.
            mDocumentIndex = mListDocument.size() - 1;
        }
        final DriverDocument document = mListDocument.get(mDocumentIndex);
        // Status 0 marks the upload as pending until the success callback sets it to 1.
        document.uploadStatus = 0;
        // The local image URI and the entered date are shown at once, before the server answers.
        document.setDocUrl(mImageUri);
        document.setExpiryDate(date);
        mDocumentAdapter.refreshAdapter();
        uploadDriverDocumentsAsync(document);
    }
}
