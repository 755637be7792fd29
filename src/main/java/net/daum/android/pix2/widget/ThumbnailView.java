/*
 * Displays one filter preview: a thumbnail image, a label and a selection border.
 * setContentsWithFiltering shows the bitmap at once for the original filter. For any other filter
 * it starts asynchronous filtering with this view as the delegate. imageFilterDidFinishWithResult
 * then sets the filtered image, and on a null result the view removes itself from the parent it
 * was given. setFilterEnabled switches between the selected and plain looks.
 */
package net.daum.android.pix2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.daum.android.pix2.R;
import net.daum.android.pix2.common.C;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.loader.FilterListFilter;

public class ThumbnailView extends FrameLayout implements ImageFilterDelegate {

    private static final String TAG = ThumbnailView.class.getSimpleName();

    private ImageView mImageView;
    private View mBorderView;
    private TextView mTextView;
    private ViewGroup mParentView;

    public ThumbnailView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_thumbnail, this, true);

        mImageView = (ImageView) findViewById(R.id.image);
        mBorderView = findViewById(R.id.border);
        // The text element is cast to GothamBookTextView, so the layout must use that type for it.
        mTextView = (GothamBookTextView) findViewById(R.id.text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Takes the spec of the larger of the last measured sides and passes it for both, so the
        // view measures square. On the first pass both sizes are 0, so the height spec is used.
        int size = width <= height ? heightMeasureSpec : widthMeasureSpec;
        super.onMeasure(size, size);
    }

    public void setContentsWithFiltering(Bitmap bitmap, FilterListFilter data, ViewGroup parentView) {
        mParentView = parentView;
        String filterId = data.getId();
        String filterText = data.getText();
        // The original filter is shown unprocessed with its label hidden. Other filters show their
        // text and get their image later through imageFilterDidFinishWithResult.
        if (C.FILTER_ORIGINAL_ID.equals(filterId)) {
            mTextView.setVisibility(GONE);
            mImageView.setImageBitmap(bitmap);
        } else {
            mTextView.setText(filterText);
            MobileImageFilterLibrary.getInstance().filterAsyncWithImage(bitmap, filterId, true, this);
        }
    }

    public void setFilterEnabled(boolean enabled) {
        if (enabled) {
            Animation alphaAnimaition = new AlphaAnimation(0.0f, 1.0f);
            // When selected, the border fades in over 300 ms; deselecting hides it at once.
            alphaAnimaition.setDuration(300);
            mTextView.setTextColor(getContext().getResources().getColor(R.color.main));
            mBorderView.setVisibility(View.VISIBLE);
            mBorderView.startAnimation(alphaAnimaition);
        } else {
            mTextView.setTextColor(getContext().getResources().getColor(R.color.white));
            mBorderView.setVisibility(View.GONE);
        }
    }

    public Bitmap getBitmap() {
        Drawable drawable = mImageView.getDrawable();

        // Returns null when no image or a non-bitmap drawable is set.
        return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public void imageFilterDidFinishWithResult(String filterType, Bitmap resultBitmap) {
        mImageView.setImageBitmap(resultBitmap);
        // A null result clears the image and removes the thumbnail from the parent passed to
        // setContentsWithFiltering.
        if (resultBitmap == null && mParentView != null) {
            mParentView.removeView(this);
        }
    }

}
