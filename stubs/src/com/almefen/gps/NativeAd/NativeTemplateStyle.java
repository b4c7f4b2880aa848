// Stand-in for Google's native-ad template (TemplateView, NativeTemplateStyle), which cannot be had here: it holds no ad, as none is served.
package com.almefen.gps.NativeAd;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
