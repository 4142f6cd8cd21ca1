/*
 * Array adapter that shows articles as cards, each with a title, a source and a thumbnail loaded
 * with Volley's ImageLoader. Each bind stores the row position on the card and gives the card an
 * ArticleClickListener, which reads that position back to open the article.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.Article;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<Article> {

    /**
     * Holder of the row currently being bound; getView reassigns it on every call.
     */
    ArticleHolder holder = null;
    Context context = null;
    LayoutInflater inflater = null;
    ImageLoader imageLoader = null;

    public ArticleAdapter(Context context, int resource, ArrayList<Article> articles) {
        super(context, resource, articles);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = VolleyManager.getInstance(context).getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // New rows are inflated, and their views are cached in a holder stored as the row's tag.
        // Recycled rows reuse that holder instead of looking the views up again.
        if (convertView == null) {
            holder = new ArticleHolder();
            convertView = inflater.inflate(R.layout.row_article_list_card, parent, false);
            holder.card = (LinearLayout) convertView.findViewById(R.id.llArticleCard);
            holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.ivthumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.source = (TextView) convertView.findViewById(R.id.tvSource);
            convertView.setTag(holder);
        } else {
            holder = (ArticleHolder) convertView.getTag();
        }

        // The position is stored under the card's id key and read back by ArticleClickListener to
        // find the item.
        holder.card.setTag(R.id.llArticleCard, position);
        holder.card.setOnClickListener(new ArticleClickListener(this));

        holder.title.setText(getItem(position).getTitle());
        holder.source.setText(getItem(position).getSource());
        // Each bind passes the current item's URL, so a recycled thumbnail is pointed at the new
        // article.
        holder.thumbnail.setImageUrl(getItem(position).getImageUrl(), imageLoader);


        return convertView;

    }

    class ArticleHolder {
        LinearLayout card;
        NetworkImageView thumbnail;
        TextView title;
        TextView source;
    }
}
