// Stand-in for the MoPub SDK (ad service): the error codes the app and its adapter use.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR
}
