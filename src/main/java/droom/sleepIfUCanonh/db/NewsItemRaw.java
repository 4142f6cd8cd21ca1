package droom.sleepIfUCanonh.db;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one element of the news server's JSON array. Its category groups the articles;
 * the rest becomes a NewsArticle.
 */
public class NewsItemRaw {
    @SerializedName("category")
    String category;
    @SerializedName("title")
    String title;
    @SerializedName("url")
    String url;
    @SerializedName("thumbnail_url")
    String thumbnailUrl;
    @SerializedName("writer")
    String writer;
    @SerializedName("release_time")
    String releaseTime;
    @SerializedName("full_list")
    boolean fullList;

    public String getCategory() {
        return category;
    }

    public NewsArticle toNewsArticle() {
        return new NewsArticle(title, url, thumbnailUrl, writer, releaseTime, fullList);
    }
}
