/*
 * Gson-mapped holder for a JSON response carrying a timestamp and a list of AdvertiseApp
 * campaigns, read through getters.
 */
package droom.sleepIfUCanonh.db;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdCampaignList {
    @SerializedName("timestamp")
    long timestamp;
    @SerializedName("campaigns")
    List<AdvertiseApp> campaigns;


    public long getTimestamp() {
        return timestamp;
    }

    public List<AdvertiseApp> getCampaigns() {
        return campaigns;
    }
}
