/*
 * Parses the template catalog from a JSON asset with Gson on a background thread and puts a
 * default category first. It then gives each category the running index of its first template
 * across all categories, and tags every template with its category id. The last delivered result
 * is kept in mData, so a restarted loader hands it back without parsing again.
 */
package net.daum.android.pix2.template;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.template.model.TemplateCategories;
import net.daum.android.pix2.template.model.TemplateCategory;
import net.daum.android.pix2.util.IOUtils;

public class TemplateLoader extends AsyncTaskLoader<TemplateCategories> {

    private static final String TAG = TemplateLoader.class.getSimpleName();

    private static final String JSON_TEMPLATE_FILE_PATH = "template/pix_templates.json";

    private TemplateCategories mData;

    public TemplateLoader(Context context) {
        super(context);
    }

    @Override
    public TemplateCategories loadInBackground() {
        InputStream is = null;
        InputStreamReader isr = null;
        TemplateCategories templateCategories = null;
        Gson gson = new Gson();
        try {
            is = getContext().getResources().getAssets().open(JSON_TEMPLATE_FILE_PATH);
            isr = new InputStreamReader(is);
            templateCategories = gson.fromJson(isr, TemplateCategories.class);

            if (templateCategories != null) {

                TemplateCategory defaultCategory = TemplateCategory.makeDefaultCategory();
                // Inserted at position 0 so that its single original template gets global index 0;
                // this assumes the parsed JSON has a categories list.
                templateCategories.getCategories().add(0, defaultCategory);

                // i counts templates across all categories. The default category holds 1 template,
                // so the next category starts at 1; if that one has 5, the one after starts at 6.
                int i = 0;
                for (TemplateCategory category : templateCategories) {
                    category.setStartTemplateIndex(i);
                    for (Template template : category.getTemplates()) {
                        template.setCategoryId(category.getId());
                        ++i;
                    }
                }
            }

        } catch (IOException e) {
            // 읽기 실패 시 지금까지의 결과를 그대로 반환한다.
        } finally {
            IOUtils.close(is);
            IOUtils.close(isr);
        }

        return templateCategories;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(TemplateCategories data) {
        // Caches whatever is delivered, including null, before passing it on.
        mData = data;
        super.deliverResult(data);
    }

    /**
     * Starts an asynchronous load of the template data. If a previous load has been completed
     * the cached result is delivered immediately.
     */
    @Override
    protected void onStartLoading() {
        // Loads again only when nothing has been cached; a cached null therefore triggers a new
        // load.
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }
}
