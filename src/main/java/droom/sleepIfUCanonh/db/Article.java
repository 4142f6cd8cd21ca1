package droom.sleepIfUCanonh.db;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one element of the articles server's JSON array. The one marked headline is
 * shown apart from the list.
 */
public class Article {
    @SerializedName("title")
    String title;
    @SerializedName("source")
    String source;
    @SerializedName("image_url")
    String imageUrl;
    @SerializedName("url")
    String url;
    @SerializedName("headline")
    boolean headline;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHeadline() {
        return headline;
    }
}
