/*
 * Shows a 320x50 dip ad in a ViewSwitcher whose child 0 is a centered spinner and whose child 1 is
 * a FrameLayout holding a WebView. fetchAds keeps the client id and starts an asynchronous request
 * for the ad URL, and showAds polls every 100 ms until it answers, then loads that URL with the id
 * and a random parameter appended. The WebViewClient switches to child 1 when the page finishes,
 * and back to child 0 on errors, reporting each step to the AdViewListener. The url, id and
 * density are static, shared by every instance and guarded by locking AsyncHttpRequest.class.
 * Loads and refreshes happen only while the window has focus, and a load skipped for lack of focus
 * is retried when focus returns.
 */
package us.velvazo.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.util.Random;

import us.velvazo.ads.util.AsyncHttpRequest;

public final class MobileDevAdView extends ViewSwitcher {
    public static final String TAG = "MobileDevAdView";

    /**
     * Bundle key under which getUrl's handler reads the ad-info response.
     */
    public static final String URL_MSG = "u";

    /**
     * Set when a page starts loading for a new URL and cleared on error or reset; onPageFinished
     * shows the ad only while it is still set.
     */
    private boolean adFetchBegan;

    /**
     * The first client id passed to fetchAds is kept for all instances; later ids are ignored.
     */
    private static String id;
    /**
     * Set when showAds runs without window focus, so onWindowFocusChanged calls showAds again once
     * focus returns.
     */
    private boolean isAdDeferred;

    /**
     * A null value, or one containing "error report", means the ad URL must be requested again.
     */
    private static String url;

    private static final String AD_INFO_URL = "https://ads.example/adi?a=";
    private int timeout;
    /**
     * Set by getUrl's handler once the request answers, even with an error, so showAds stops
     * polling.
     */
    private boolean doneGetUrl;


    /**
     * Used only to add the rnd query parameter to each load.
     */
    private static final Random RND = new Random(System.currentTimeMillis());

    private AdWebViewClient webViewClient;
    private int width;
    private int height;

    /**
     * Ad size in dips, used for both children and for every resize.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 50;

    private FrameLayout adViewHolder;

    /**
     * -1 until the first scale call reads the display density.
     */
    private static double density = -1.0;

    private WebView webView;

    private boolean isErrorGettingUrl;
    private LinearLayout progressBarLayout;
    private Runnable refreshRunnable;

    private int refreshSecs;
    private AdViewListener adViewListener;
    /**
     * onPageFinished waits on this monitor and inspectHTML notifies it.
     */
    private final Object JS_SYNCH = new Object();

    public MobileDevAdView(Context context) {
        super(context);
        init(context, new WebView(context), WIDTH, HEIGHT);
    }

    public MobileDevAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, new WebView(context), WIDTH, HEIGHT);
    }

    private void getUrl() {

        // Runs on the looper of the thread calling getUrl; it keeps a good url already present and
        // replaces only a missing or error one.
        final Handler hdl = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (AsyncHttpRequest.class) {
                    if (null == url || url.toLowerCase().contains("error report"))
                        url = (String) msg.getData().getSerializable(URL_MSG);
                }
                doneGetUrl = true;
            }
        };

        new AsyncHttpRequest(AD_INFO_URL + id, timeout, hdl).start();
    }

    private void init(Context context, WebView webView, int w, int h) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        progressBarLayout = new LinearLayout(context);
        progressBarLayout.setGravity(Gravity.CENTER);
        progressBarLayout.addView(progressBar);
        // Child 0: the spinner shown while loading and after errors; at density 2 the 320x50 dips
        // become 640x100 pixels.
        addView(progressBarLayout, scaleDipsToPixels(context, w), scaleDipsToPixels(context, h));
        this.webView = webView;
        webView.setWebChromeClient(null);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // setInitialScale takes a percentage, so at density 1.5 this gives 150.
        float scale = scaleDipsToPixels(context, 100);
        webView.setInitialScale((int) scale);
        webViewClient = new AdWebViewClient();
        webView.setWebViewClient(webViewClient);
        adViewHolder = new FrameLayout(context);
        adViewHolder.setBackgroundColor(Color.TRANSPARENT);
        adViewHolder.setBackgroundDrawable(null);
        adViewHolder.addView(webView);
        // Child 1: the WebView holder, shown by setDisplayedChild(1) once a page loads.
        addView(adViewHolder, scaleDipsToPixels(context, w), scaleDipsToPixels(context, h));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Lets page scripts call inspectHTML, which onPageFinished uses to detect error pages.
        webView.addJavascriptInterface(new JSInterface(), "JSInterface");
        // addView on the holder has already given the WebView layout params, so these are
        // non-null.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginsEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setForeground(null);
        setOutAnimation(context, android.R.anim.fade_out);
        setInAnimation(context, android.R.anim.fade_in);

        refreshSecs = -1;
        refreshRunnable = new RefreshRunnable();
    }

    /**
     * The result is truncated: 50 dips at density 1.5 gives 75 pixels, while 1 dip at 0.75 gives
     * 0.
     */
    static int scaleDipsToPixels(Context context, int dip) {
        synchronized (AsyncHttpRequest.class) {
            if (density < 0)
                density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dip * density);
    }

    /**
     * Truncates as well: 75 pixels at density 1.5 gives 50 dips.
     */
    static int scalePixelsToDips(Context context, int pixels) {
        synchronized (AsyncHttpRequest.class) {
            if (density < 0)
                density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (pixels / density);
    }

    /**
     * Cancels any pending refresh before posting; a new one needs a url, a positive interval and
     * window focus, e.g. 180 seconds posts a delay of 180000 ms.
     */
    private void scheduleRefresh() {
        removeCallbacks(refreshRunnable);
        synchronized (AsyncHttpRequest.class) {
            if (null != url && refreshSecs > 0 && hasWindowFocus())
                postDelayed(refreshRunnable, refreshSecs * 1000);
        }
    }

    private void showAds() {
        // After a failed URL request, a new one is started before polling resumes.
        if (isErrorGettingUrl) {
            doneGetUrl = false;
            isErrorGettingUrl = false;
            getUrl();
        }

        if (!doneGetUrl) {
            // Poll until the ad URL request has completed
            postDelayed(new Runnable() {
                public void run() {
                    showAds();
                }
            }, 100);
        } else {
            String _url;
            synchronized (AsyncHttpRequest.class) {
                // A missing or error url is cleared and reported as not recoverable, and
                // isErrorGettingUrl makes the next showAds request it again; otherwise "?a=" plus
                // the id is appended once.
                if (null == url || url.toLowerCase().contains("error report")) {
                    url = null;
                    isErrorGettingUrl = true;
                    if (null != adViewListener)
                        adViewListener.onError(false);
                    return;
                } else if (!url.contains("?a="))
                    url = url + "?a=" + id;
            }

            isAdDeferred = false;
            // Without focus nothing loads yet; the load waits for onWindowFocusChanged.
            if (!hasWindowFocus())
                this.isAdDeferred = true;
            else {
                resize(WIDTH, HEIGHT);
                synchronized (AsyncHttpRequest.class) {
                    // The random rnd value changes the URL on every load, including refreshes.
                    _url = url + "&rnd=" + RND.nextInt();
                }
                webView.loadUrl(_url);
                scheduleRefresh();
            }
        }
    }

    /**
     * Reuses a valid shared url or starts a request for one, applies this spec's timeout and
     * refresh interval to this instance, then starts polling through showAds.
     */
    public void fetchAds(AdSpec adSpec) {
        synchronized (AsyncHttpRequest.class) {
            if (null == id)
                id = adSpec.getClientId();
        }
        timeout = adSpec.getTimeout();
        synchronized (AsyncHttpRequest.class) {
            doneGetUrl = null != url && !url.toLowerCase().contains("error report");

            if (!doneGetUrl)
                getUrl();
        }
        refreshSecs = adSpec.getRefreshSeconds();
        scheduleRefresh();
        showAds();
    }

    int getAdHeight() {
        return this.height;
    }

    public AdViewListener getAdViewListener() {
        return adViewListener;
    }

    int getAdWidth() {
        return width;
    }

    WebView getWebView() {
        return this.webView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.onWindowFocusChanged(hasWindowFocus());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable in) {
        // Expects the Bundle built by onSaveInstanceState, with the parent state under the same
        // key.
        Bundle bundle = (Bundle) in;
        Parcelable p = bundle.getParcelable("mobileDevAdViewParentState");
        if (p != null) {
            super.onRestoreInstanceState(p);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable p = super.onSaveInstanceState();
        if (p != null) {
            bundle.putParcelable("mobileDevAdViewParentState", p);
        }
        return bundle;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        synchronized (AsyncHttpRequest.class) {
            // Only a load that was deferred is retried; scheduleRefresh then posts a refresh or,
            // without focus, leaves it cancelled.
            if (isAdDeferred && hasWindowFocus && null != url)
                showAds();
        }
        scheduleRefresh();
    }

    @Override
    public void reset() {
        setDisplayedChild(0);
        webView.stopLoading();
        webView.clearView();
        webViewClient.reset();
    }

    /**
     * Stores the size in dips and gives both children the scaled pixel size, e.g. 480x75 for
     * 320x50 at density 1.5.
     */
    void resize(int width, int height) {
        this.width = width;
        this.height = height;

        int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            View c = this.getChildAt(i);
            ViewGroup.LayoutParams lp = c.getLayoutParams();
            lp.width = scaleDipsToPixels(getContext(), width);
            lp.height = scaleDipsToPixels(getContext(), height);
        }
        requestLayout();
    }

    public void setAdViewListener(AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    private class AdWebViewClient extends WebViewClient {
        /**
         * URL of the last load error, ignored once by onPageStarted and onPageFinished.
         */
        private String failingURL;

        private void reset() {
            MobileDevAdView.this.adFetchBegan = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (null != failingURL && url.equals(failingURL)) {
                failingURL = null;
                return;
            }

            // Wait, at most a second, until JSInterface has inspected the loaded HTML for error pages
            synchronized (JS_SYNCH) {
                view.loadUrl("javascript:window.JSInterface." +
                        "inspectHTML(document.getElementsByTagName('html')[0].innerHTML);");
                try {
                    // Waits at most 1000 ms, so a page that never calls inspectHTML still
                    // continues.
                    JS_SYNCH.wait(1000);
                } catch (InterruptedException e) {
                    Log.w(TAG, "JS_SYNCH interrupted", e);
                }
            }

            // Only a load that started and has not failed since switches to the ad and reports
            // success.
            if (adFetchBegan) {
                adFetchBegan = false;
                setDisplayedChild(1);

                if (null != adViewListener)
                    adViewListener.onFinishFetchAd();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reloading the URL that failed does not count as a new fetch.
            if (null == failingURL || !url.equals(failingURL)) {
                adFetchBegan = true;
                if (null != adViewListener)
                    adViewListener.onStartFetchAd();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingURL) {
            // Stored so that the error page's own start and finish callbacks are skipped.
            this.failingURL = failingURL;
            adFetchBegan = false;
            setDisplayedChild(0);
            if (null != adViewListener)
                adViewListener.onError(refreshSecs > 0);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            boolean ret;

            // Returning false lets the WebView load the URL itself; true keeps it out of the
            // WebView.
            if (url.equals("about:blank")) {
                ret = false;
            } else if (url.startsWith("http://__NO_MATCHING_AD__")) {
                if (null != adViewListener)
                    adViewListener.onError(refreshSecs > 0);
                ret = true;
            } else {
                if (null != adViewListener)
                    adViewListener.onClickAd();
                // Any other navigation counts as a click and opens in an outside activity; if none
                // can handle it, the error is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                ret = true;
            }
            return ret;
        }
    }

    private class JSInterface {
        /**
         * Called by page JavaScript off the UI thread, hence the post for view changes; notifyAll
         * releases onPageFinished whether or not an error page was found.
         */
        public void inspectHTML(String html) {
            synchronized (JS_SYNCH) {
                html = html.toLowerCase();
                // These markers match the WebView's built-in error page.
                if (html.contains("web page not available") || html.contains("android-weberror.png")) {
                    adFetchBegan = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setDisplayedChild(0);
                            if (null != adViewListener)
                                adViewListener.onError(refreshSecs > 0);
                        }
                    });
                }
                JS_SYNCH.notifyAll();
            }
        }
    }

    /**
     * Reloads through showAds and posts itself again while the interval is positive; it stops once
     * url is null or focus is lost.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (null != url && hasWindowFocus()) {
                showAds();
                if (refreshSecs > 0)
                    postDelayed(this, refreshSecs * 1000);
            }
        }
    }
}
