package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page indicator under the review pager: shows "current / count" and follows the pager.
 */
public class PageIndicator extends TextView {
    private ViewPager viewPager;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds to the pager, which must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(pager.getCurrentItem());
    }

    private void showPage(int position) {
        setText((position + 1) + " / " + viewPager.getAdapter().getCount());
    }
}
