/*
 * Shows at most maxCount sponsored apps as cards, each with a name, an optional icon loaded
 * through the shared Volley loader, and a like badge on the first card. The installed package list
 * is taken once at construction, and a card whose package is in it swaps its title for a launch
 * prompt in smaller text. Each card stores its position as a tag under the llAppCard key and gets
 * a new SponsoredAppClickListener. That listener reads the position, the items and the
 * lastClickTime debounce field back from this adapter.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.AdvertiseApp;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.util.List;

public class SponsoredAppAdapter extends ArrayAdapter<AdvertiseApp> {
    /**
     * Public and static, so a change applies to every instance; getCount caps the row count at
     * this value.
     */
    public static int maxCount = 3;
    Context context = null;
    /**
     * Holds only the holder of the row bound most recently; each getView call replaces it.
     */
    SponsoredAppViewHolder holder = null;
    String[] installedPackages;
    ImageLoader imageLoader = null;
    LayoutInflater inflater = null;
    List<AdvertiseApp> apps;
    /**
     * Written by SponsoredAppClickListener to ignore repeated taps, and shared by all cards of
     * this adapter.
     */
    long lastClickTime = 0;
    long startTime;

    class SponsoredAppViewHolder {
        LinearLayout card;
        NetworkImageView icon;
        ImageView likeIcon;
        TextView title;

        SponsoredAppViewHolder() {
        }
    }

    public SponsoredAppAdapter(Context context, int resource, List<AdvertiseApp> object, long startTime) {
        super(context, resource, object);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = VolleyManager.getInstance(context).getImageLoader();
        this.startTime = startTime;
        this.apps = object;
        // Taken once, so apps installed after the adapter is built are not recognised until a new
        // adapter is created.
        this.installedPackages = AppUtils.getInstalledPackages(context);
    }

    @Override
    public int getCount() {
        if (this.apps == null) {
            return 0;
        }
        // With 5 apps getCount returns 3, with 2 it returns 2, and with a null list it returns 0.
        if (this.apps.size() <= maxCount) {
            return this.apps.size();
        }
        return maxCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new SponsoredAppViewHolder();
            convertView = this.inflater.inflate(R.layout.row_sponsored_app_list, parent, false);
            this.holder.card = (LinearLayout) convertView.findViewById(R.id.llAppCard);
            this.holder.title = (TextView) convertView.findViewById(R.id.tvAppTitle);
            this.holder.icon = (NetworkImageView) convertView.findViewById(R.id.nivAppIcon);
            this.holder.likeIcon = (ImageView) convertView.findViewById(R.id.ivLike);
            convertView.setTag(this.holder);
        } else {
            this.holder = (SponsoredAppViewHolder) convertView.getTag();
        }
        this.holder.title.setText(getItem(position).getAppName());
        // A missing or blank icon URL hides the icon. Otherwise it is shown and loaded through the
        // shared Volley loader.
        if (getItem(position).getIconURL() == null || getItem(position).getIconURL().trim().equals("")) {
            this.holder.icon.setVisibility(View.GONE);
        } else {
            this.holder.icon.setVisibility(View.VISIBLE);
            this.holder.icon.setImageUrl(getItem(position).getIconURL(), this.imageLoader);
        }
        // Only the first card gets the like badge; the else branch clears the badge from recycled
        // rows.
        if (position == 0) {
            this.holder.likeIcon.setVisibility(View.VISIBLE);
        } else {
            this.holder.likeIcon.setVisibility(View.GONE);
        }
        // A recycled row may carry the installed-app text style below; the layout's style comes back first.
        this.holder.title.setTextSize(15.0f);
        this.holder.title.setMaxLines(Integer.MAX_VALUE);
        // Apps already in the list ask the user to launch them instead
        if (this.installedPackages != null) {
            for (String p : this.installedPackages) {
                // A match overrides the title and badge set above, including on position 0. Later
                // matches write the same values, so continuing the loop changes nothing further.
                if (p != null && p.equals(getItem(position).getPackageName())) {
                    this.holder.title.setTextSize(11.0f);
                    this.holder.title.setText(this.context.getString(R.string.please_launch));
                    this.holder.title.setMaxLines(2);
                    this.holder.likeIcon.setVisibility(View.GONE);
                }
            }
        }
        this.holder.card.setTag(R.id.llAppCard, Integer.valueOf(position));
        // The click listener reads the position back from this tag, so the tag must be set on
        // every bind.
        this.holder.card.setOnClickListener(new SponsoredAppClickListener(this));
        return convertView;
    }
}
