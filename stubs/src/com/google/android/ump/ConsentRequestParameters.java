// Stand-in for Google's User Messaging Platform (consent SDK), which cannot be had here: the user is outside the regions that need consent.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
