// Stand-in for the TPMN ad SDK (ad service): the ad error types.
package com.obtetix.adsdk.publisher;

public enum AdError {
    AD_DOWNLOAD_ERROR_INVALIDAD,
    AD_DOWNLOAD_ERROR_HTTPFAILED,
    AD_DOWNLOAD_ERROR_NOAD
}
