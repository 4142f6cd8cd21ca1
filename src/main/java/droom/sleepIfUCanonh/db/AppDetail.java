package droom.sleepIfUCanonh.db;

import java.util.ArrayList;

/**
 * The recommended app of the review pager: its review screenshots, one page each, and the link the
 * last page's Download button opens.
 */
public class AppDetail {
    String downloadUrl;
    ArrayList<String> reviewImageUrls;

    public AppDetail(String downloadUrl, ArrayList<String> reviewImageUrls) {
        this.downloadUrl = downloadUrl;
        this.reviewImageUrls = reviewImageUrls;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public ArrayList<String> getReviewImageUrls() {
        return reviewImageUrls;
    }
}
