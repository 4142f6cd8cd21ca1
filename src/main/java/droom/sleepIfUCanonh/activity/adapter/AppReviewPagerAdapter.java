/*
 * Pages through an app's review screenshots in a ViewPager. setAppInfo supplies the AppDetail,
 * getCount follows its review image URL list, and instantiateItem inflates one page per URL and
 * loads the image through the shared Volley image loader. Each inflated view is added to the
 * container and also returned as its own page key, which isViewFromObject and destroyItem rely on.
 * The final page also shows a download button wired to DownloadClickListener, which reads this
 * adapter's context and appInfo.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.AppDetail;
import droom.sleepIfUCanonh.utils.VolleyManager;

public class AppReviewPagerAdapter extends PagerAdapter {
    AppDetail appInfo;
    Context context;
    LayoutInflater inflater;

    public AppReviewPagerAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public void setAppInfo(AppDetail appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public int getCount() {
        // Reads appInfo on every call, so setAppInfo has to run before the pager first asks for a
        // count.
        return this.appInfo.getReviewImageUrls().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so a page matches only the view it inflated.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = this.inflater.inflate(R.layout.fragment_appreview_page, container, false);
        ((NetworkImageView) itemView.findViewById(R.id.nivReview)).setImageUrl(this.appInfo.getReviewImageUrls().get(position), VolleyManager.getInstance(this.context).getImageLoader());
        // The last page shows the download button
        if (position == this.appInfo.getReviewImageUrls().size() - 1) {
            // With four review URLs the button appears only on position 3.
            Button download = (Button) itemView.findViewById(R.id.btnDownload);
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(new DownloadClickListener(this));
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
