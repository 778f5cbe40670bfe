// Stand-in for the Adjust SDK's attribution (com.adjust.sdk:adjust-android, not served here).
package com.adjust.sdk;

public class AdjustAttribution {
    public final String network;

    public AdjustAttribution(String network) {
        this.network = network;
    }

    @Override
    public String toString() {
        return "tn:" + network;
    }
}
