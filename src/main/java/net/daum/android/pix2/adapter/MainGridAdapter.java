package net.daum.android.pix2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;
import net.daum.android.pix2.gallery.data.Photo;

public class MainGridAdapter extends BaseAdapter {

    private static final String TAG = MainGridAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Photo> photoList = new ArrayList<Photo>();
    private DisplayImageOptions options;
    private ImageLoadingListener loadingListener;
    /**
     * Only its width is read, as the side of every square cell.
     */
    private Rect sampleRect;

    private MainGridAdapter(Context context) {
        this.context = context;
    }

    public MainGridAdapter(Context context, ArrayList<Photo> photoList, Rect sampleRect) {
        this(context);

        this.photoList = photoList;
        this.sampleRect = sampleRect;

        //기본 옵션
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        //로딩 관련 이벤트
        loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // A recycled cell may still carry the error style, so each load restores
                // center-crop, clears the image and sets a transparent background.
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView)view;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(null);
                    view.setBackgroundColor(0x00FFFFFF);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The error icon is centered on an opaque black background instead of being
                // cropped.
                Log.e(TAG, failReason.toString(), failReason.getCause());
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView)view;
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.btn_mod_close_click);
                    view.setBackgroundColor(0xFF000000);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
    }

    private static ImageView getImageView(Context context, Rect sampleRect) {
        ImageView imageView = new ImageView(context);
        int length = sampleRect.width();
        // Square from the width alone: a sample rect 240 pixels wide gives a 240 by 240 cell.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(length, length);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private static View getOverlayView(Context context, Rect sampleRect) {
        View view = new View(context);
        int length = sampleRect.width();
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(length, length);
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.drawable.selector_main_img_photo);
        return view;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Photo getItem(int i) {
        return photoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        ViewGroup parent;
        if (view == null) {
            // The layout is inflated with the application context, while its children use the
            // adapter's context.
            itemView = View.inflate(MainApplication.getInstance().getApplicationContext(), R.layout.item_gallery, null);
            parent = (ViewGroup) itemView;
            parent.addView(getImageView(context, sampleRect));
            parent.addView(getOverlayView(context, sampleRect));
        } else {
            itemView = view;
            parent = (ViewGroup) view;
        }
        // Depends on the ImageView having been added first when the cell was built.
        ImageView imageView = (ImageView) parent.getChildAt(0);
        ImageLoader.getInstance().displayImage("file://" + getItem(i).filePath, imageView, options, loadingListener);
        return itemView;
    }
}
