/*
 * Gson-mapped record for one advertised app: click link, icon link, title, a points string and the
 * bundle id, each bound to its JSON key through SerializedName. Gson fills instances through the
 * no-arg constructor, while code can build one directly with the four-argument constructor and
 * adjust any field through the setters.
 */
package droom.sleepIfUCanonh.db;

import com.google.gson.annotations.SerializedName;

public class AdvertiseApp {
    @SerializedName("click_url")
    String clickURL;
    @SerializedName("icon_url")
    String iconURL;
    @SerializedName("title")
    String appName;
    @SerializedName("points")
    String points;
    @SerializedName("bundle_id")
    String packageName;

    public AdvertiseApp(){};

    /**
     * Leaves points null; only setPoints or Gson parsing gives it a value.
     */
    public AdvertiseApp(String clickURL, String iconURL, String appName,
                 String packageName
                 ){
        this.clickURL = clickURL;
        this.iconURL = iconURL;
        this.appName = appName;
        this.packageName = packageName;

    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
