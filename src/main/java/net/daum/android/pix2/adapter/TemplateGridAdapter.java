/*
 * Shows templates in a grid grouped under sticky category headers, where each cell layers a
 * rendered template over a single shared photo bitmap. Thumbnails are drawn off the UI thread by
 * TemplateGeneratorTask. It first looks in the image loader's memory cache under a key made from
 * the template id and cell size; otherwise it draws the bitmap and caches it. Each cell's
 * ImageView holds an AsyncDrawable that points weakly to its task. A recycled cell cancels a stale
 * task this way, and a finished task sets its bitmap only if the view still carries it.
 */
package net.daum.android.pix2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.template.model.TemplateCategory;
import net.daum.android.pix2.util.UIUtils;

public class TemplateGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private static final String TAG = TemplateGridAdapter.class.getSimpleName();

    /**
     * One-pixel placeholder shown by every AsyncDrawable while its task runs.
     */
    private Bitmap dummyBitmap;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Width and height in pixels of each square cell, from getItemWidth.
     */
    private int nItemSize;
    private int nNumColumns;

    private List<Template> templateList = new ArrayList<Template>();
    private List<TemplateCategory> categoryList = new ArrayList<TemplateCategory>();

    private Bitmap imageData;
    private boolean displayNewMark;

    /**
     * Position of the highlighted cell; -1 matches no position, so nothing is highlighted.
     */
    private int selection = -1;

    public TemplateGridAdapter(Context context, Bitmap imageData, int numColumns, DisplayMetrics displayMetrics, List<Template> templateList, List<TemplateCategory> categoryList, int selection) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Copies the given lists, so later changes to the caller's lists are not seen here.
        this.templateList.addAll(templateList);
        this.categoryList.addAll(categoryList);
        this.imageData = imageData;

        nItemSize = getItemWidth(context, numColumns, displayMetrics.widthPixels);
        nNumColumns = numColumns;

        this.selection = selection;

        this.dummyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    }

    public static int getItemWidth(Context context, int numColumns, int width) {
        // Padding is 3dp between each pair of adjacent columns plus 8dp in all; with 4 columns
        // that is 3*3+8 = 17dp before conversion to pixels.
        int totalPadding = UIUtils.convertDipToPx(context, (numColumns - 1) * 3 + 8);

        // The remaining width is split evenly and rounded; e.g. width 1080 px with 51 px of
        // padding and 4 columns gives 1029/4 = 257.25, so 257.
        return Math.round((width - totalPadding) / (float) numColumns);
    }

    @Override
    public int getCountForHeader(int header) {
        return categoryList.get(header).size();
    }

    /**
     * Maps a template index to its slot in the grid, counting header rows and blank filler. For
     * each category in order it adds nNumColumns for the header row. It then adds the category's
     * items plus blanks that fill its last row, until it reaches the category holding index. There
     * it adds the offset plus one, and the final minus one makes the slot zero-based. E.g. with 3
     * columns and categories of 4 and 5, index 5 gives 3+4+2 = 9, then 9+3+2 = 14, so it returns
     * 13. An index past all items returns the last slot.
     */
    public int getCurrentViewIndex(int index) {
        int ret = 0;
        int totalCount = 0;
        int categoryCount = getNumHeaders();
        for(int i=0;i<categoryCount;i++) {
            ret += nNumColumns; // header
            int count = getCountForHeader(i);

            if(totalCount + count > index) {
                ret += index - totalCount + 1;
                break;
            }

            totalCount += count;
            ret += count;
            if(count % nNumColumns != 0) {
                ret += nNumColumns - (count % nNumColumns);
            }
        }
        return ret - 1;
    }

    @Override
    public int getNumHeaders() {
        return categoryList.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_template_grid_header, parent, false);
            holder = new HeaderViewHolder();
            holder.countView = (TextView) convertView.findViewById(R.id.template_grid_category_count);
            holder.nameView = (TextView) convertView.findViewById(R.id.template_grid_category_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        TemplateCategory category = categoryList.get(position);
        // A null category blanks both texts, so a recycled header does not keep another category's
        // name.
        if(category != null) {
            holder.nameView.setText(category.getName());
            holder.countView.setText(String.valueOf(category.getTemplates().size()));
        }
        else {
            holder.nameView.setText("");
            holder.countView.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return templateList.size();
    }

    @Override
    public Object getItem(int position) {
        return templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_template_grid_item, parent, false);
            holder = new ItemViewHolder();
            holder.selectionView = convertView.findViewById(R.id.template_grid_selection);
            holder.imageView = (ImageView) convertView.findViewById(R.id.template_grid_image);
            holder.templateView = (ImageView) convertView.findViewById(R.id.template_grid_template);
            holder.newView = (ImageView) convertView.findViewById(R.id.template_grid_new);

            // All three layered views share one square size so the template overlay lines up with
            // the photo beneath it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nItemSize, nItemSize);
            holder.selectionView.setLayoutParams(params);
            holder.imageView.setLayoutParams(params);
            holder.templateView.setLayoutParams(params);

            // The photo is set only when a cell is inflated, because every cell shows the same
            // bitmap.
            holder.imageView.setImageBitmap(imageData);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        Template template = templateList.get(position);
        // When displayNewMark is off, the new mark's visibility is left as it was, whether from
        // the layout or an earlier binding.
        if(template != null && displayNewMark) {
            holder.newView.setVisibility(template.isNew() ? View.VISIBLE : View.GONE);
        }
        holder.selectionView.setSelected(position == selection);

        // Starts work only if the cell has no task running for this same template. The placeholder
        // drawable is set before execute so that the task can later find itself through the view.
        if (cancelPotentialWork(holder.templateView, template)) {
            final TemplateGeneratorTask task = new TemplateGeneratorTask(holder.templateView, template);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), dummyBitmap, task);
            holder.templateView.setImageDrawable(asyncDrawable);
            task.execute();
        }

        return convertView;
    }

    /**
     * Compares templates by identity: it returns false only when the view's task is for this very
     * Template object. A task for any other template is cancelled with interruption, and true is
     * returned.
     */
    public boolean cancelPotentialWork(ImageView imageView, Template template) {
        final TemplateGeneratorTask task = getTemplateGeneratorTask(imageView);

        if (task != null) {
            Template currentTemplate = task.template;
            if ((currentTemplate == null) || (currentTemplate != template)) {
                task.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // canceled
        return true;
    }

    private TemplateGeneratorTask getTemplateGeneratorTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void displayNewMark(boolean flag) {
        this.displayNewMark = flag;
    }

    private class ItemViewHolder {
        public View selectionView;
        public ImageView imageView;
        public ImageView templateView;
        public ImageView newView;
    }

    private class HeaderViewHolder {
        public TextView nameView;
        public TextView countView;
    }

    private class TemplateGeneratorTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Shares the image loader's memory cache, so thumbnails outlive this adapter and are
         * reused across grid rebuilds.
         */
        private MemoryCache cache = ImageLoader.getInstance().getMemoryCache();

        private WeakReference<ImageView> viewRef;
        private Template template;

        private String cacheKey;

        public TemplateGeneratorTask(ImageView view, Template template) {
            this.template = template;
            this.viewRef = new WeakReference<ImageView>(view);
            // The key joins the template id with the cell size, so the same template at another
            // cell size gets its own cache entry.
            this.cacheKey = MemoryCacheUtils.generateKey("TEMPLATE" + template.getId(), new ImageSize(nItemSize, nItemSize));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            List<Bitmap> templateList = MemoryCacheUtils.findCachedBitmapsForImageUri(cacheKey, cache);

            // On a cache hit, the first bitmap found for this key is used without redrawing.
            if (templateList != null && templateList.size() > 0) {
                bitmap = templateList.get(0);
            } else {
                // On a miss, the template is drawn into a new ARGB square of cell size and cached
                // for later bindings of the same template.
                bitmap = Bitmap.createBitmap(nItemSize, nItemSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                TemplateGenerator.getInstance().drawTemplate(canvas, template, nItemSize);
                cache.put(cacheKey, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped, so it never reaches the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (viewRef != null && bitmap != null) {
                final ImageView view = viewRef.get();
                final TemplateGeneratorTask task = getTemplateGeneratorTask(view);

                // The view must still carry this task in its AsyncDrawable; if the cell was
                // rebound to another template, its task differs and the result is discarded.
                if (this == task && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    private class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly; once the task is collected, getBitmapWorkerTask returns null and
         * cancelPotentialWork treats the view as having no task.
         */
        private final WeakReference<TemplateGeneratorTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, TemplateGeneratorTask bitmapWorkerTask) {
            super(res, bitmap);
            taskRef = new WeakReference<TemplateGeneratorTask>(bitmapWorkerTask);
        }

        public TemplateGeneratorTask getBitmapWorkerTask() {
            return taskRef.get();
        }
    }
}
