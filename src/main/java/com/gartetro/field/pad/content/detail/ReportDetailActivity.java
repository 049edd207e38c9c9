/*
 * Shows one report in a WebView after logging in to the portal in the background. onCreate reads
 * the ReportItem from the intent, sets up the WebView and a loading dialog, then loadDetailPage
 * posts the saved name and password through a second, hidden WebView. When that post ends on a
 * page whose URL contains "mbmain", the report URL is loaded into the visible WebView. Link taps
 * then go through shouldOverrideUrlLoading, which downloads, closes the screen, drops the link or
 * loads it here. The progress dialog is shared state: it is shown before loads and dismissed when
 * a page finishes, login fails or the user leaves.
 */
package com.gartetro.field.pad.content.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.BaseActivity;
import com.gartetro.field.pad.task.DownloadThread;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.ReportItem;
import com.demo.util.CaptureUtil;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener,
        SimulateLoginAsyncTask.SimulateLoginListener {
    private static final String TAG = ReportDetailActivity.class.getSimpleName();

    /**
     * Shown when onCreate starts and before each in-view load, and dismissed by onPageFinished, a
     * failed login or leaving via back.
     */
    private ProgressDialog progressBar;
    /**
     * The report being shown: its title fills the header and its URL is loaded once login
     * succeeds.
     */
    ReportItem item;
    private WebView webView;

    /**
     * Puts the item under the "report_uri" extra, which onCreate reads back and casts to
     * ReportItem.
     */
    public static void toReportDetailActivity(Context context, BacklogItem item) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("report_uri", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail);
        Log.d(TAG, "onCreate()");
        item = (ReportItem) getIntent().getSerializableExtra("report_uri");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(item.getReportTableTitle().trim());
        initView();
        webView = (WebView) findViewById(R.id.wv_report);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Appends " AndroidPhone" to the device's default user agent, so the server sees the
        // normal agent string with that suffix.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " AndroidPhone");
        webView.getSettings().setUseWideViewPort(true);
        // setDisplayZoomControls exists only from Honeycomb on, so the check keeps older devices
        // from calling it; pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean handled = true;
                if (ToolMethod.isAttachment(ReportDetailActivity.this, url)) {
                    DownloadThread downloadThread = new DownloadThread(ReportDetailActivity.this, url);
                    downloadThread.start();
                } else if (url.toLowerCase().contains("succeed")) {
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (url.toLowerCase().contains("tasklist.jsp")) {
                    finish();
                } else if (url.contains(getString(R.string.report_main))) {
                    finish();
                } else if (url.contains(getString(R.string.report_mblogout))) {
                    // logout links are swallowed and not loaded
                } else {
                    progressBar.show();
                    view.loadUrl(url);
                    handled = false;
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The user may already have cancelled the dialog with back, so it is dismissed
                // only while it is still showing.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        // Each JavaScript dialog hook defers to the default WebChromeClient behaviour.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                    String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        // Must be assigned before loadDetailPage, because both WebView clients show or dismiss
        // this dialog as soon as a page loads.
        progressBar = DialogUtil.createProgressDialog(this);
        progressBar.setMessage(getString(R.string.webview_loading));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(true);
        progressBar.show();
        // While the dialog has focus, the back key goes to the activity's onBackPressed, so back
        // pops a fragment or leaves the screen instead of only closing the dialog.
        progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    handled = true;
                }
                return handled;
            }
        });

        loadDetailPage();
    }

    /**
     * Reads the saved name and password and chooses between loading the report directly and
     * logging in first; the login flag is stored under the name and password joined into one key.
     */
    private void loadDetailPage() {
        String name = PreferencesUtil.getString(this, "name", null);
        String password = PreferencesUtil.getString(this, "password", null);
        boolean hasLogin = PreferencesUtil.getBoolean(this, name + password, false);
        // The stored flag is overwritten here, so the login branch runs on every load.
        hasLogin = false;
        if (hasLogin) {
            webView.loadUrl(item.getUrl());
        } else {
            simulateLogin(name, password);
        }
    }

    /**
     * Percent-encodes a form value in GBK, the charset the login body is sent in, so a space
     * becomes "+"; if the runtime lacks GBK, the raw value is returned.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "GBK");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Posts the login form from a throwaway WebView so the session cookie lands in the WebView
     * cookie store, which the visible WebView also uses. Each finished page is judged by its URL
     * alone: "mbmain" marks the login flag and loads the report, and any other page dismisses the
     * dialog and shows a failure toast.
     */
    private void simulateLogin(final String name, final String password) {
        // The two upper-case tokens are replaced by the encoded name and password; the other
        // fields are already percent-encoded, for example %2F for "/".
        String simulateString = "targeturl=mobilePhone%2Fmbmain.jsp&backurl=login.jsp%3Floginflag%3Dfalse&username=USER_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&submit.x=56&submit.y=20";
        simulateString = simulateString.replace("USER_PLACEHOLDER", encodeFormValue(name));
        simulateString = simulateString.replace("PASSWORD_PLACEHOLDER", encodeFormValue(password));
        WebView testWebView = new WebView(this);
        testWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.indexOf("mbmain") > -1) {
                    PreferencesUtil.setBoolean(ReportDetailActivity.this, name + password, true);
                    webView.loadUrl(item.getUrl());
                } else {
                    progressBar.dismiss();
                    Toast.makeText(ReportDetailActivity.this, getString(R.string.loading_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The body is turned into bytes with GBK so the bytes match the encoding used for the
        // values inside it.
        testWebView.postUrl("https://mtip.portal.example/Mb_Oblogin_validate.jsp",
                EncodingUtils.getBytes(simulateString, "GBK"));
    }

    /**
     * Loads the URL in the given view. For review pages (URL containing kmreviewmain.do, in any
     * case), it also adds a fully transparent button inside the WebView that closes the screen
     * when tapped.
     */
    private void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
        if (url.toLowerCase().contains("kmreviewmain.do")) {
            Button btn = new Button(this);
            btn.setAlpha(0);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            webView.addView(btn);



        }
    }

    /**
     * Wires the three header icons to onClick; the refresh icon is made invisible but still takes
     * up its space in the layout.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_home).setOnClickListener(this);
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        findViewById(R.id.iv_refresh).setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.iv_home:
            ApplicationField.getApp().backToHome();
            break;
        case R.id.iv_refresh:
            // Opens the capture editor, passing the current header title text.
            CaptureEditFragment.launcherCaptureEditFragment(this,
                    ((TextView) findViewById(R.id.title)).getText().toString());
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pops the top fragment while any remain on the back stack. Only when none is left does it
        // leave the activity and dismiss the dialog; the null check covers the dialog not yet
        // being created.
        FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public Bitmap getCapture() {
        View v = findViewById(R.id.framelayout);
        // Turning the drawing cache off and back on discards any stale cache before the visible
        // part of the frame layout is captured as a bitmap.
        v.setDrawingCacheEnabled(false);
        v.setDrawingCacheEnabled(true);
        return CaptureUtil.captureViewVisibleSize(v);
    }

    @Override
    public void onSimulateLoginSuccess(String action, String actionUrl) {
        if ("loadUrl".equals(action)) {
            loadUrl(webView, actionUrl);
        }

    }

    @Override
    public void onSimulateLoginFailure(String action, String actionUrl) {
        if ("loadUrl".equals(action)) {
            loadUrl(webView, actionUrl);
        }

    }

}
