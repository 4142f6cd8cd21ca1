package droom.sleepIfUCanonh.db;

import java.io.Serializable;

/**
 * One news article as the news cards show it. Serializable, because a category's list travels to
 * MoreActivity in the "newsItem" extra.
 */
public class NewsArticle implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String url;
    String thumbnailUrl;
    String writer;
    /**
     * ISO 8601 with milliseconds, in GMT.
     */
    String releaseTime;
    /**
     * Set on the articles of the featured category, which is shown whole, without a More row.
     */
    boolean fullList;

    public NewsArticle(String title, String url, String thumbnailUrl, String writer,
                       String releaseTime, boolean fullList) {
        this.title = title;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.writer = writer;
        this.releaseTime = releaseTime;
        this.fullList = fullList;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getWriter() {
        return writer;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public boolean isFullList() {
        return fullList;
    }
}
