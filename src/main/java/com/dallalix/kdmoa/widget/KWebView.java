package com.dallalix.kdmoa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.common.MainHomeActivityBtnHandler;

import java.util.LinkedList;

/**
 * WebView of the app's web screens: a thin loading bar on top, an optional logo while a page loads,
 * the page title to a listener, file choosers to {@link UploadAttachmentManager}, non-http links
 * (tel:, sms:, mailto:) to the system, the login cookies for a URL, and a stack of visited pages for
 * going back.
 */
public class KWebView extends WebView {

    private Activity activity;
    private ProgressBar progressBar;
    private boolean showProgress;
    private boolean showLogo;
    private Drawable logo;
    private int progress = 100;
    private OnTitleReceivedListener onTitleReceivedListener;
    /** Visited http(s) pages; the last one is the page shown. */
    private final LinkedList<String> pageUrls = new LinkedList<String>();

    public KWebView(Context context) {
        super(context);
        init();
    }

    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        int barHeight = (int) (3 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, 0, 0));

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String lower = url.toLowerCase();
                if (lower.startsWith("http:") || lower.startsWith("https:")) {
                    return false;
                }
                Context starter = activity != null ? activity : getContext();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (!(starter instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    starter.startActivity(intent);
                } catch (Exception e) {
                    // no app for this scheme: the link does nothing
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url != null && url.toLowerCase().startsWith("http")
                        && !url.equals(pageUrls.peekLast())) {
                    pageUrls.addLast(url);
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress = newProgress;
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(showProgress && newProgress < 100 ? VISIBLE : GONE);
                if (showLogo) {
                    invalidate();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onTitleReceivedListener != null) {
                    onTitleReceivedListener.onTitleReceivedListener(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                UploadAttachmentManager.getInstance().onShowFileChooser(filePathCallback, fileChooserParams);
                return true;
            }

            // Hidden callbacks of older WebViews (3.0+ and 4.1+).
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                UploadAttachmentManager.getInstance().openFileChooser(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                UploadAttachmentManager.getInstance().openFileChooser(uploadMsg, acceptType, capture);
            }
        });
    }

    /** The activity that opens links the WebView does not load itself. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows a loading bar along the top while a page loads. */
    public void showProgress(boolean show) {
        this.showProgress = show;
        progressBar.setVisibility(show && progress < 100 ? VISIBLE : GONE);
    }

    /** Shows the app icon in the middle of the view while a page loads. */
    public void showLogo(boolean show) {
        this.showLogo = show;
        if (show && logo == null) {
            logo = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
        }
        invalidate();
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            progress = 0;
        }
        super.loadUrl(url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLogo && logo != null && progress < 100) {
            int w = logo.getIntrinsicWidth() > 0 ? logo.getIntrinsicWidth() : getWidth() / 5;
            int h = logo.getIntrinsicHeight() > 0 ? logo.getIntrinsicHeight() : w;
            int left = getScrollX() + (getWidth() - w) / 2;
            int top = getScrollY() + (getHeight() - h) / 2;
            logo.setBounds(left, top, left + w, top + h);
            logo.draw(canvas);
        }
    }

    /** Writes the login cookies (account, device, authentication) for the URL's domain. */
    public void synCookies(Context context, String url) {
        if (context instanceof KDBaseActivity) {
            new MainHomeActivityBtnHandler((KDBaseActivity) context).returnCookies(url);
        }
    }

    /** The cookies the WebView holds for the URL, as a Cookie header value. */
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Drops the page shown from the history and returns the page before it, or null when there is
     * none.
     */
    public String popLastPageUrl() {
        if (pageUrls.size() < 2) {
            return null;
        }
        pageUrls.removeLast();
        return pageUrls.peekLast();
    }

    public void setOnTitleReceivedListener(OnTitleReceivedListener onTitleReceivedListener) {
        this.onTitleReceivedListener = onTitleReceivedListener;
    }

    public interface OnTitleReceivedListener {
        void onTitleReceivedListener(String title);
    }
}
