/*
 * Main screen: shows the device's photos in a three-column grid and lets the user start editing
 * one. A photo can come from the grid, a gallery app, the camera, or an image shared into the app.
 * Photos come from a cursor loader whose results refill the list the grid adapter was built with.
 * Every route ends in ActivityUtils.goPix with a path and the Messenger-picking flag, which
 * checkIntentData sets before the layout is built. The pending camera file path is kept across
 * instance-state saves so that the camera result can still find it.
 */
package net.daum.android.pix2.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.base.BaseActivity;
import net.daum.android.pix2.adapter.MainGridAdapter;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.common.GA;
import net.daum.android.pix2.common.TaskModel;
import net.daum.android.pix2.gallery.data.Photo;
import net.daum.android.pix2.gallery.data.PhotoCursorLoader;
import net.daum.android.pix2.util.ActivityUtils;
import net.daum.android.pix2.util.BitmapUtils;
import net.daum.android.pix2.util.MediaUtils;
import net.daum.android.pix2.util.UIUtils;

import sdk.tracker.core.TrackerFacade;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
                                                          View.OnClickListener {


    private static final String TAG = MainActivity.class.getSimpleName();


    private static final int PHOTO_CURSOR_LOADER = 0;


    /**
     * The same list instance handed to the grid adapter; finishLoadPhotos refills it in place
     * rather than replacing it.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();


    private MainGridAdapter gridAdapter;
    private GridView sampleView;
    private View emptyView;


    /**
     * Path of the file created for the camera to write into. It survives recreation through
     * onSaveInstanceState and is cleared after every camera result.
     */
    private String currentCameraImagePath;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Photo photo = gridAdapter.getItem(position);
            // Opens the editor for the tapped photo, passing along whether the app was launched as
            // a Messenger picker.
            ActivityUtils.goPix(MainActivity.this, photo.filePath, mIsFBMPicking);
        }
    
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        TrackerFacade.startSession(this);
        Crashlytics.start(this);


        // Runs before setContentView, so a shared image can send the user straight to the editor,
        // and mIsFBMPicking is set before any tap can use it.
        checkIntentData();


        setContentView(R.layout.activity_main);


        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Each cell is a third of the screen less a 1dp gap: on a 1080-pixel-wide screen at
        // density 3, 360 - 3 = 357 pixels square.
        int eachWidth = Math.round(screenWidth / 3.0f);
        int gap = UIUtils.convertDipToPx(getApplicationContext(), 1);
        eachWidth -= gap;
        Rect sampleRect = new Rect(0, 0, eachWidth, eachWidth);


        sampleView = (GridView) findViewById(R.id.sample_grid);
        emptyView = findViewById(R.id.main_empty_wrap);
        gridAdapter = new MainGridAdapter(getApplicationContext(), photos, sampleRect);
        sampleView.setAdapter(gridAdapter);
        sampleView.setOnItemClickListener(itemClickListener);


        // Starts the photo loader or reconnects to it; results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(PHOTO_CURSOR_LOADER, null, this);


        // Reads the camera path back after recreation. onRestoreInstanceState does the same, which
        // only writes the same value again.
        restoreData(savedInstanceState);
        
    }


    private void checkIntentData() {
    	
        Intent intent = getIntent();
        String action = intent.getAction();


        // A shared image arrives as a Uri in EXTRA_STREAM and goes through the same checks as a
        // gallery result.
        if(Intent.ACTION_SEND.equalsIgnoreCase(action)) {
            // from Intent.ACTION_SEND
            GA.getInstance(getApplicationContext()).screen(GA.SCREEN_NAME_INSHARE);


            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            checkUriData(uri);
        }

        // A pick request from Messenger sets the flag that every goPix call in this class passes
        // on.
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
        	mIsFBMPicking = true; 
        	
        	MessengerThreadParams mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
        	
            String metadata = mThreadParams.metadata;
            List<String> participants = mThreadParams.participants;          
			
        }
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so that a capture can still be completed if the activity is destroyed while the
        // camera app is in front.
        outState.putString(C.REQUEST_KEY_CAMERA_IMAGE_PATH, currentCameraImagePath);


        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        restoreData(savedInstanceState);
    }


    private void restoreData(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            currentCameraImagePath = savedInstanceState.getString(C.REQUEST_KEY_CAMERA_IMAGE_PATH);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();


        switch(viewId) {
            case R.id.btn_gallery:
                selectDefaultGallery();
                break;


            case R.id.btn_camera:
                selectCamera();
                break;
        }
    }


    private void selectDefaultGallery() {
        Intent intent = new Intent();
        // Any image type, offered through a chooser; the result comes back under
        // REQUEST_CODE_GALLERY.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);


        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), C.REQUEST_CODE_GALLERY);


        } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }


    private void selectCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // If no file could be created, no EXTRA_OUTPUT is set and the path field is left
        // unchanged, so the camera result must then supply its own Uri.
        File cameraImageFile = BitmapUtils.getNewCameraFile();


        if(cameraImageFile != null) {
            currentCameraImagePath = cameraImageFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }


        try {
            // The GA screen event is logged only when a camera app was found.
            startActivityForResult(takePictureIntent, C.REQUEST_CODE_CAMERA);


            // GA
            GA.getInstance(getApplicationContext()).screen(GA.SCREEN_NAME_CAMERA);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }


    private void checkUriData(Uri uri) {
        boolean isValidUri = false;
        String contentPath = null;


        if(uri != null) {
            // MediaUtils.getPath resolves the Uri to a path; a null Uri or an empty path makes the
            // image invalid.
            contentPath = MediaUtils.getPath(this, uri);
            if(!TextUtils.isEmpty(contentPath)) {
                isValidUri = true;
            }
        }


        if(isValidUri) {
            // A path beginning with "http" is fetched as a bitmap in the background and saved
            // locally before opening the editor; one that fails to load counts as invalid. Other
            // paths are opened directly.
            if(contentPath.startsWith("http")) {
                // Runs on the thread pool executor, with a progress dialog shown from onPreExecute
                // until onPostExecute.
                new AsyncTask<Uri, Void, TaskModel<String>>() {
                    @Override
                    protected void onPreExecute() {
                        showProgressDialog(null, getString(R.string.get_image));
                    }

                    @Override
                    protected TaskModel<String> doInBackground(Uri... params) {
                        TaskModel<String> model = new TaskModel<String>();


                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        } catch(IOException e) {
                            e.printStackTrace();
                            model.throwable = e;
                        }


                        // An image that did not load is not saved, and the path stays null.
                        if (bitmap != null) {
                            // The String returned by saveBitmap is the path later handed to the
                            // editor.
                            model.model = BitmapUtils.saveBitmap(MainActivity.this, bitmap);
                        }
                        return model;
                    }


                    @Override
                    protected void onPostExecute(TaskModel<String> model) {
                        // A null path, from a failed load or a failed save, calls invalidImage;
                        // the dialog is dismissed in either case.
                        if (model.model == null) {
                            invalidImage();
                        } else {
                            ActivityUtils.goPix(MainActivity.this, model.model, mIsFBMPicking);
                        }
                        dismissDialog();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            } else {
                ActivityUtils.goPix(this, contentPath, mIsFBMPicking);
            }
        } else {
            invalidImage();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A gallery result with data goes through checkUriData; a cancelled result or a missing
        // Intent does nothing.
        if(requestCode == C.REQUEST_CODE_GALLERY) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    Uri uri = data.getData();
                    checkUriData(uri);
                }
            }


        } else if(requestCode == C.REQUEST_CODE_CAMERA) {


            if(resultCode == RESULT_OK) {
                File imageFile = null;


                // A Uri returned by the camera app takes precedence over the file created in
                // selectCamera.
                if(data != null && data.getData() != null) {
                    // 데이터가 있을 경우
                    String dataPath = MediaUtils.getPath(this, data.getData());
                    if (dataPath != null) {
                        imageFile = new File(dataPath);
                    }


                } else if(!TextUtils.isEmpty(currentCameraImagePath)) {
                    // 사전에 만들어진 이미지 파일 사용
                    imageFile = new File(currentCameraImagePath);
                }


                // The file must exist before the media scanner is asked to index it. The editor
                // opens only from the scan callback, using the scanned path.
                if(imageFile != null && imageFile.exists())
                {
                     BitmapUtils.refreshSDCard(getApplicationContext(), imageFile.getAbsolutePath(), new MediaUtils.OnScanComplete() {


                         @Override
                         public void onScanCompleted(String path, Uri uri) {
                             ActivityUtils.goPix(MainActivity.this, path, mIsFBMPicking);
                         }
                     });
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_take_error, Toast.LENGTH_SHORT).show(); 
                }


            } else {


                // 사전에 파일 만든게 실패여도 파일은 남기 때문에 지워 준다. 용량 0인지 체크부터 하고.
                if(!TextUtils.isEmpty(currentCameraImagePath))
                {
                    File currentCameraImageFile = new File(currentCameraImagePath);
                    // Only an empty placeholder is deleted, so a file the camera did write is
                    // kept.
                    if(currentCameraImageFile.exists() && currentCameraImageFile.length() == 0)
                    {
                        currentCameraImageFile.delete();
                    }
                }


            }


            // Cleared after every camera result, successful or not, so a stale path cannot be
            // picked up by a later capture.
            currentCameraImagePath = null;
        } else if ( requestCode == C.REQUEST_CODE_SHARE_TO_FACEBOOK_MESSENGER ) { 
			if (resultCode == RESULT_OK) { 
				// Request 110 returns an image whose URI is handed back to Messenger as image/jpeg.
				ShareToMessengerParams params =
					ShareToMessengerParams.newBuilder(
							data.getData(), "image/jpeg").build(); 
				// Hands the chosen image back to Messenger to finish the share flow.
				MessengerUtils.finishShareToMessenger(this, params); 
			} 
		} 
    }


    //
    // LoaderCallbacks<Cursor>
    //
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id and args are ignored, since this activity starts only the one loader.
        PhotoCursorLoader photoCursorLoader = new PhotoCursorLoader(this);
        photoCursorLoader.updateInfo(null);


        return photoCursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The cursor itself is not read; the loader exposes the parsed Photo list instead.
        ArrayList<Photo> photos = ((PhotoCursorLoader)loader).getPhotos();
        finishLoadPhotos(photos);
    }


    private void finishLoadPhotos(ArrayList<Photo> photos) {
        this.photos.clear();
        // A null list is treated as empty.
        if(photos != null) {
            this.photos.addAll(photos);
        }


        // With no photos, the empty view takes the grid's place.
        if(this.photos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            sampleView.setVisibility(View.GONE);


        } else {
            emptyView.setVisibility(View.GONE);
            sampleView.setVisibility(View.VISIBLE);
        }


        gridAdapter.notifyDataSetChanged();
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Field initialisers run during construction, so this false default is in place before
     * onCreate even though the field is declared last.
     */
    private boolean mIsFBMPicking = false; 
	
    @Override
    protected void onPause() {
        super.onPause();


        // Frees the bitmaps the image loader holds in memory when the screen leaves the
        // foreground; System.gc only requests a collection.
        ImageLoader.getInstance().clearMemoryCache();


        System.gc();
    }
	
    
}
