// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, not served here): with no attribution server,
// every install is organic.
package com.adjust.sdk;

public class Adjust {
    public static AdjustAttribution getAttribution() {
        return new AdjustAttribution("Organic");
    }
}
