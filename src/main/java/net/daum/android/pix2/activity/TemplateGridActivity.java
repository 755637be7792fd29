/*
 * Shows a three-column grid of templates previewed on the caller's image and returns the chosen
 * grid position to the caller. onCreate reads the image path, current template index, image region
 * and filter id from the intent. An AsyncTask then builds a bitmap sized to one grid cell.
 * initData checks that bitmap and, unless no filter or the original filter is selected, runs the
 * filter library asynchronously before workData loads the template JSON and installs the adapter.
 * isCanceled is shared by the progress dialog's cancel listener, onDestroy and both continuation
 * steps, so a cancelled or destroyed screen only finishes.
 */
package net.daum.android.pix2.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.base.BaseActivity;
import net.daum.android.pix2.adapter.TemplateGridAdapter;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.common.TaskModel;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.template.model.TemplateCategories;
import net.daum.android.pix2.template.model.TemplateCategory;
import net.daum.android.pix2.util.BitmapUtils;
import net.daum.android.pix2.util.IOUtils;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;

public class TemplateGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = TemplateGridActivity.class.getSimpleName();
    /**
     * Used to size the cell bitmap, to set the grid's column count and to scroll back exactly one
     * row.
     */
    private static final int COLUMN_CNT = 3;

    /**
     * Filled by initTemplate as one flat list across all categories, in the JSON's order.
     */
    private ArrayList<Template> templateList = new ArrayList<Template>();
    private ArrayList<TemplateCategory> categoryList = new ArrayList<TemplateCategory>();

    /**
     * The bitmap handed to the adapter; onDestroy releases it.
     */
    private Bitmap currentBitmap;

    private GridView mGridView;

    /**
     * Set by the progress dialog's cancel listener and by onDestroy; initData and workData check
     * it before touching the UI.
     */
    private boolean isCanceled;

    /**
     * Stays null when the image path is empty, because no load is started then.
     */
    private AsyncTask loadTask;

    private String filterId;
    /**
     * Written by initTemplate before workData builds the adapter, which reads it.
     */
    private boolean displayNewMark;
    /**
     * Image region from the caller, passed unchanged to BitmapUtils.makeNewImage.
     */
    private Rect imageRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_grid);

        //초기화
        final View view = findViewById(R.id.template_grid_reset);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // Reset reuses the key of a grid selection with -1, so the caller gets RESULT_OK
                // and reads -1 as the index.
                b.putInt(C.REQUEST_KEY_SELECTED_TEMPLATE_INDEX, -1);

                Intent r = new Intent();
                r.putExtras(b);
                setResult(RESULT_OK, r);

                finish();
            }
        });
        //닫기
        final View cancel = findViewById(R.id.template_grid_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close returns RESULT_CANCELED with no data at all.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //intent
        Intent i = getIntent();
        final String imagePath = i.getStringExtra(C.REQUEST_KEY_IMAGE_PATH);
        // Defaults to -1 when the caller sends no current template.
        final int currentTemplate = i.getIntExtra(C.REQUEST_KEY_CURRENT_TEMPLATE, -1);
        imageRect = i.getParcelableExtra(C.REQUEST_KEY_IMAGE_REGION);
        filterId = i.getStringExtra(C.REQUEST_KEY_SELECTED_FILTER_ID);

        mGridView = (GridView) findViewById(R.id.template_grid);
        mGridView.setOnItemClickListener(this);

        //cache setting
        mGridView.setDrawingCacheEnabled(true);

        // Without a path nothing is loaded: the screen shows the invalid-image toast and finishes.
        if (TextUtils.isEmpty(imagePath)) {
            invalidImage();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // Cell width from the screen width and column count, so the decoded image already
            // matches one grid cell.
            final int fixedSize = TemplateGridAdapter.getItemWidth(getApplicationContext(), COLUMN_CNT, metrics.widthPixels);

            loadTask = new AsyncTask<Void, Void, TaskModel<Bitmap>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressWork();
                }

                @Override
                protected TaskModel<Bitmap> doInBackground(Void... params) {
                    TaskModel<Bitmap> result = new TaskModel<Bitmap>();
                    try {
                        // Catching Throwable also captures Error subclasses, so any decode failure
                        // reaches initData as result.throwable instead of ending the worker
                        // thread.
                        result.model = BitmapUtils.makeNewImage(imagePath, imageRect, fixedSize, false);
                    } catch (Throwable t) {
                        result.throwable = t;
                    }
                    return result;
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // After cancel(true) the framework calls onCancelled instead of onPostExecute,
                    // so the screen just finishes.
                    cancelWork();
                }

                @Override
                protected void onPostExecute(TaskModel<Bitmap> bitmapTaskModel) {
                    super.onPostExecute(bitmapTaskModel);
                    initData(bitmapTaskModel, filterId, currentTemplate);
                }
            }.execute();
        }
    }

    private void initData(TaskModel<Bitmap> bitmapTaskModel, String filterId, final int currentTemplate) {
        // A null model or a cancel by the user both end the screen without showing anything.
        if (isCanceled || bitmapTaskModel == null) {
            //사용자가 취소할 경우.
            cancelWork();
        } else {
            // A thrown error, a null bitmap or a width of 0 or less all count as an unusable
            // image; only a thrown error adds its text as a toast.
            if (bitmapTaskModel.throwable != null || bitmapTaskModel.model == null || bitmapTaskModel.model.getWidth() <= 0) {
                if (bitmapTaskModel.throwable != null) {
                    toast(bitmapTaskModel.throwable.toString());
                }
                dismissDialog();
                invalidImage();
            } else {
                final Bitmap preImage = bitmapTaskModel.model;
                // An empty id or the original filter id skips filtering and uses the decoded image
                // as is.
                if (TextUtils.isEmpty(filterId) || filterId.equals(C.FILTER_ORIGINAL_ID)) {
                    workData(preImage, currentTemplate);
                } else {
                    MobileImageFilterLibrary.getInstance().filterAsyncWithImage(preImage, filterId, true, new ImageFilterDelegate() {
                        @Override
                        public void imageFilterDidFinishWithResult(String filter, Bitmap image) {
                            // The unfiltered input is released once the filtered bitmap replaces
                            // it.
                            BitmapUtils.release(preImage);
                            workData(image, currentTemplate);
                        }
                    });
                }
            }
        }

    }

    private void workData(Bitmap image, final int currentTemplate) {
        // Dismissed first so the progress dialog closes on both the cancel and the success path.
        dismissDialog();
        // Checked again because the filter callback can arrive after the user cancelled or the
        // screen was destroyed.
        if (isCanceled || image == null) {
            //사용자가 취소할 경우.
            cancelWork();
        } else {
            currentBitmap = image;
            // Must run before the adapter is built, since it fills both lists and sets
            // displayNewMark.
            initTemplate();
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);

            TemplateGridAdapter templateGridAdapter = new TemplateGridAdapter(this, currentBitmap, COLUMN_CNT, metrics, templateList, categoryList, currentTemplate);
            templateGridAdapter.displayNewMark(displayNewMark);
            mGridView.setAdapter(templateGridAdapter);
            mGridView.setNumColumns(COLUMN_CNT);

            //현재 템플릿의 위치를 확인하여 그 한 줄 위 항목을 선택한다.
            int currentPosition = templateGridAdapter.getCurrentViewIndex(currentTemplate);
            // Example: if the current template sits at view index 7 with 3 columns,
            // setSelection(4) leaves the row above it in view.
            mGridView.setSelection(currentPosition - COLUMN_CNT);
        }
    }

    private void progressWork() {
        // Indeterminate and cancelable; cancelling stops the load task and raises isCanceled so
        // later steps finish the screen.
        progress = ProgressDialog.show(TemplateGridActivity.this,
                "",
                getString(R.string.message_load_image),
                true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadTask.cancel(true);
                        isCanceled = true;
                    }
                });
    }

    /**
     * No result is set here, so the caller receives Android's default RESULT_CANCELED.
     */
    private void cancelWork() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the image load, and a filter callback still in flight, from working on this
        // destroyed screen.
        isCanceled = true;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Frees the bitmap the adapter drew from; the field is then cleared to null.
        BitmapUtils.release(currentBitmap);
        currentBitmap = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle b = new Bundle();
        // The grid position is returned as the selected template index, under the same key the
        // reset button uses.
        b.putInt(C.REQUEST_KEY_SELECTED_TEMPLATE_INDEX, i);

        Intent r = new Intent();
        r.putExtras(b);
        setResult(RESULT_OK, r);

        finish();
    }

    private void initTemplate() {

        // Cleared first so that calling this again does not duplicate entries.
        categoryList.clear();
        templateList.clear();

        InputStream is = null;
        InputStreamReader jsonStream = null;

        try {
            is = getResources().getAssets().open("template/pix_templates.json");
            jsonStream = new InputStreamReader(is);
            Gson gson = new Gson();
            TemplateCategories jsonTemplate = gson.fromJson(jsonStream, TemplateCategories.class);

            if (null != jsonTemplate) {
                ArrayList<TemplateCategory> categories = (ArrayList<TemplateCategory>) jsonTemplate.getCategories();
                if (null != categories) {
                    for (TemplateCategory category : categories) {
                        // Records where each category begins in the flat list: with 4 templates in
                        // the first category, the second gets start index 4.
                        category.setStartTemplateIndex(templateList.size());
                        final String categoryId = category.getId();
                        final List<Template> list = category.getTemplates();
                        templateList.addAll(list);
                        for (Template template : list) {
                            // Each template is tagged with the id of the category it came from.
                            template.setCategoryId(categoryId);
                        }
                    }
                    categoryList.addAll(categories);
                }
                displayNewMark = jsonTemplate.displayNew(getApplicationContext());
                // countDown is called only on loads where the new mark is shown.
                if(displayNewMark) {
                    jsonTemplate.countDown(getApplicationContext());
                }
            }
        } catch (IOException e) {
            // On a read failure the lists keep whatever was added before the error, possibly
            // nothing.
            Log.e(TAG, e.getMessage());
        } finally {
            // Both are closed in finally, so the asset stream is released even when parsing fails.
            IOUtils.close(is);
            IOUtils.close(jsonStream);
        }
    }

}
