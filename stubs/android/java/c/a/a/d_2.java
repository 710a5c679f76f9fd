// Stand-in for the QR scanner library (reached by the app only under the shrunk names c.a.a.*),
// which no registry serves: a plain stand-in so the project's code runs here. Only the members
// the project calls, under the names it calls them by.
package c.a.a;

import android.graphics.Color;

/**
 * Scanner configuration, made by the builder {@link a_2}. QrInputActivity shows titleText (as the
 * screen title, and as a coloured header when showTitle is set) and desText (as the input hint,
 * and as a line of text when showDes is set); the other values are stored only.
 */
public class d_2 {
    // String settings
    public String desText = "";
    public String openAlbumText = "";
    public String titleText = "扫描二维码";

    // boolean settings
    public boolean autoZoom;
    public boolean doubleEngine;
    public boolean fingerZoom;
    public boolean onlyCenter;
    public boolean looperScan;
    public boolean needCrop;
    public boolean playSound;
    public boolean showAlbum;
    public boolean showDes = true;
    public boolean showLight;
    public boolean showTitle = true;
    public boolean showZoom;

    // int settings
    public int cornerColor = Color.GREEN;
    public int lineColor = Color.GREEN;
    public int lineSpeed;
    public int scanType;
    public int scanViewType;
    public int screenOrientation;
    public int titleBackgroundColor = Color.DKGRAY;
    public int titleTextColor = Color.WHITE;

    /**
     * Builder. Each letter is one setter per parameter type (the app calls them by letter):
     * String a=desText, b=openAlbumText, c=titleText; boolean a=autoZoom, b=doubleEngine,
     * c=fingerZoom, d=onlyCenter, e=looperScan, f=needCrop, g=playSound, h=showAlbum, i=showDes,
     * j=showLight, k=showTitle, l=showZoom; int a=cornerColor, b=lineColor, c=lineSpeed,
     * d=scanType, e=scanViewType, f=screenOrientation, g=titleBackgroundColor, h=titleTextColor;
     * a() builds the config.
     */
    public static class a_2 {
        private final d_2 config = new d_2();

        public a_2 a(String desText) {
            config.desText = desText;
            return this;
        }

        public a_2 b(String openAlbumText) {
            config.openAlbumText = openAlbumText;
            return this;
        }

        public a_2 c(String titleText) {
            config.titleText = titleText;
            return this;
        }

        public a_2 a(boolean autoZoom) {
            config.autoZoom = autoZoom;
            return this;
        }

        public a_2 b(boolean doubleEngine) {
            config.doubleEngine = doubleEngine;
            return this;
        }

        public a_2 c(boolean fingerZoom) {
            config.fingerZoom = fingerZoom;
            return this;
        }

        public a_2 d(boolean onlyCenter) {
            config.onlyCenter = onlyCenter;
            return this;
        }

        public a_2 e(boolean looperScan) {
            config.looperScan = looperScan;
            return this;
        }

        public a_2 f(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public a_2 g(boolean playSound) {
            config.playSound = playSound;
            return this;
        }

        public a_2 h(boolean showAlbum) {
            config.showAlbum = showAlbum;
            return this;
        }

        public a_2 i(boolean showDes) {
            config.showDes = showDes;
            return this;
        }

        public a_2 j(boolean showLight) {
            config.showLight = showLight;
            return this;
        }

        public a_2 k(boolean showTitle) {
            config.showTitle = showTitle;
            return this;
        }

        public a_2 l(boolean showZoom) {
            config.showZoom = showZoom;
            return this;
        }

        public a_2 a(int cornerColor) {
            config.cornerColor = cornerColor;
            return this;
        }

        public a_2 b(int lineColor) {
            config.lineColor = lineColor;
            return this;
        }

        public a_2 c(int lineSpeed) {
            config.lineSpeed = lineSpeed;
            return this;
        }

        public a_2 d(int scanType) {
            config.scanType = scanType;
            return this;
        }

        public a_2 e(int scanViewType) {
            config.scanViewType = scanViewType;
            return this;
        }

        public a_2 f(int screenOrientation) {
            config.screenOrientation = screenOrientation;
            return this;
        }

        public a_2 g(int titleBackgroundColor) {
            config.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public a_2 h(int titleTextColor) {
            config.titleTextColor = titleTextColor;
            return this;
        }

        /** Builds the config. */
        public d_2 a() {
            return config;
        }
    }
}
