/*
 * Bottom-anchored, full-size dialog that loads the page given in its url argument in a WebView,
 * with a title header and a back button. The WebView gets an extended user agent, JavaScript,
 * storage and cache settings. TitleChromeClient copies page titles into the header.
 * UrlRedirectClient rewrites http links to https and loads them in the same view. onDestroy
 * detaches and destroys the WebView and clears the field, so it cannot be used after the fragment
 * is destroyed.
 */
package app.privacy.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.MultiClickListener;
import app.dialog.SafeDialog;
import app.dialog.SimpleDialogFragment;
import app.nettest.SystemUtil;

import appcontext.ContextHolder;

import co.zalderia.app.AcceleratorApplication;
import co.zalderia.app.R;

public class SimpleWebViewDialog extends SimpleDialogFragment {


    public static final int DEFAULT_FLAG = 0;


    /**
     * Both are set in onViewCreated. TitleChromeClient reads titleView, UrlRedirectClient loads
     * through webView, and webView is cleared in onDestroy.
     */
    public TextView titleView;
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.dialog_simple_web_view, group);
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // The WebView is detached from its parent and its loads and clients are stopped before
            // destroy is called on it.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.setDownloadListener(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            // Cleared so a repeated onDestroy skips this teardown.
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        webView = view.findViewById(R.id.webview_simple);
        ImageView iv_back = view.findViewById(R.id.iv_back);

        //title
        titleView = view.findViewById(R.id.tv_title);

        WebSettings webSettings = webView.getSettings();
        //修改 UA
        String ua = webSettings.getUserAgentString();
        Context globalContext = ContextHolder.getInstance().context;
        // Falls back to an empty name when no global context is held. The name, "_android/" and
        // the version name are appended directly to the default agent, with no separator.
        String appName = null != globalContext ? globalContext.getResources().getString(R.string.accelerator_app_name_en) : "";
        webSettings.setUserAgentString(ua + appName + "_android/" + SystemUtil.getVersionName(requireContext()));

        int sdkInt = Build.VERSION.SDK_INT;//版本号
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //开启JavaScript的执行
        webSettings.setJavaScriptEnabled(true);
        //可以获得WebView的焦点
        webView.requestFocusFromTouch();

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        //数据库存储路径
        String dir = AcceleratorApplication.instance.getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
//setDomStorageEnabled启用就能够启用对DOM storage API的支持
        webView.getSettings().setDomStorageEnabled(true);
//不允许JS自动弹出窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // LOAD_NO_CACHE makes each page load skip the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        // Sets an app cache limit of 1024*1024*8 = 8388608 bytes, which is 8 MB.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);

        //允许https页面加载http资源
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting exists only from API 21, hence the guard.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //动态获取title
        webView.setWebChromeClient(new TitleChromeClient(this));
        //http链接改用https加载
        webView.setWebViewClient(new UrlRedirectClient(this));

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new MultiClickListener(this));

        // Expects arguments holding a url string, as showUrlDialog supplies.
        String url = getArguments().getString("url");
        webView.loadUrl(url);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // SafeDialog uses the dialog's own style, and the hosting activity is set as its owner.
        Dialog dialog = new SafeDialog(requireActivity(), R.style.dialog_simple_webview);
        dialog.setOwnerActivity(requireActivity());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Bottom gravity with match-parent width and height makes the window fill the screen. The
        // changes apply once setAttributes is called.
        p.gravity = Gravity.BOTTOM;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.dialog_simple_webview;
    }
}
