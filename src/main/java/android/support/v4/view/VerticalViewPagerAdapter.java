package android.support.v4.view;

/**
 * The adapter of VerticalViewPager. Pages are the same as a ViewPager's, so this is PagerAdapter.
 */
public abstract class VerticalViewPagerAdapter extends PagerAdapter {
}
