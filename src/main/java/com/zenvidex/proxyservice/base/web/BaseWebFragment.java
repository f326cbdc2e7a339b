/*
 * Base for fragments that show a page in a WebView and link it to native code. onActivityCreated
 * runs the subclass's initViews, which must assign webView, then configures the view and its
 * clients, loads getStartUrl and builds the picture dialog. When the page asks for a file, its
 * callback is stored and the dialog opens. The camera, gallery or crop activity then returns
 * through onActivityResult, and deliverResult answers whichever callback is pending. Page
 * JavaScript reaches the subclass through an object named android, and page titles show or hide
 * the host activity's bottom bar.
 */
package com.zenvidex.proxyservice.base.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zenvidex.proxyservice.R;
import com.zenvidex.proxyservice.base.BaseFragment;
import com.zenvidex.proxyservice.home.ui.HomeActivity;
import com.zenvidex.proxyservice.utils.ImageUtils;
import com.zenvidex.proxyservice.utils.Preferences;
import com.zenvidex.proxyservice.widget.PictureChoiseDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebFragment extends BaseFragment {
    /**
     * Assigned by the subclass in initViews; initWebSettings, loadStartUrl and setBottomBarVisible
     * all use it without a null check.
     */
    public WebView webView;
    String savedImagePath;

    /**
     * Set by startCrop as the crop activity's output target and read back by saveCroppedImage when
     * the REQUEST_CROP result arrives.
     */
    private Uri cropUri;
    /**
     * The three request codes tell onActivityResult which activity is returning.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_GALLERY = 2;
    private final int REQUEST_CROP = 3;
    private PictureChoiseDialog pictureDialog;

    /**
     * Pending single-file request from openFileChooser; deliverResult answers it once and clears
     * it.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Pending request from onShowFileChooser, answered with an array of one Uri, or null on
     * cancel.
     */
    private ValueCallback<Uri[]> fileCallbacks;

    public String url;

    /** Set before a reload; the history is cleared once that page has finished loading. */
    protected boolean clearHistoryOnLoad;

    /**
     * Path of the photo file the camera is told to write; openCamera sets it and the
     * REQUEST_CAMERA result turns it back into a content Uri.
     */
    private String cameraPath = "";

    /**
     * Created without a Looper, so it posts to the thread that built the fragment; JsBridge uses
     * it to move page calls off the JavaScript thread.
     */
    private Handler handler = new Handler();

    /**
     * Called on the handler's thread when the page calls customDetail, with the page's argument
     * unchanged.
     */
    public abstract void openDetail(String inventoryCode);

    /**
     * Loaded once, in onActivityCreated.
     */
    public abstract String getStartUrl();

    /**
     * Called after every page finishes loading, after any history clearing.
     */
    public abstract void onPageLoaded();

    /**
     * Called when the page calls logout; the page's argument is not passed on.
     */
    public abstract void onLogout();

    public abstract void onMenuClick();

    /**
     * Builds the dialog only once, from onActivityCreated; both file-chooser paths call show on
     * it, so a chooser request before then would fail.
     */
    private void showPictureDialog() {
        pictureDialog = new PictureChoiseDialog(getContext(), R.style.commonDialog,
                new PictureChoiseDialog.OnChoiceListener() {

                    @Override
                    public void onChoice(int id, Object data) {
                        switch (id) {
                            case R.id.pic_choise_btn_xj:
                                openCamera();
                                break;
                            case R.id.pic_choise_btn_tk:
                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                });

        pictureDialog.setCancelable(false);

        // Answers any pending file request with null when the dialog is cancelled, so the page's
        // upload request is not left waiting.
        pictureDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deliverResult(null);
            }
        });
    }

    /**
     * JavaScript, DOM storage and file access are enabled, and LOAD_NO_CACHE makes every load skip
     * the cache and use the network.
     */
    private void initWebSettings() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(0);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        // Exposes JsBridge to page scripts as window.android; only its @JavascriptInterface
        // methods can be called.
        webView.addJavascriptInterface(new JsBridge(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                // Returning false for a null URL lets the WebView handle the load itself.
                if (url == null) return false;
                try {
                    // URLs with these schemes go to whichever app handles ACTION_VIEW; if none
                    // does, startActivity throws, the catch returns true, and the WebView does not
                    // try to load the URL.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:")
                            || url.startsWith("tel:") || url.startsWith("dianping://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Every other URL is loaded again by this view with a fixed Referer header, and
                // returning true stops the default load, so each navigation goes through loadUrl
                // with that header.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://shop.example");
                webView.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
                super.onPageFinished(webView, url);
                Log.e("webViewLog", "onPageFinished: ");
                // The flag is reset before clearing, so only the first page to finish after it was
                // set clears the history and later pages keep theirs.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    webView.clearHistory();
                }
                onPageLoaded();
            }

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Log.e("webViewLog", "onPageStarted: ");
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest) {
                // Newer request-based callback: it uses the request's URL and takes the same path
                // as the string overload.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest,
                                            WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTouchIconUrl(com.tencent.smtt.sdk.WebView webView, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(webView, url, precomposed);
            }

            // Older single-Uri chooser entry point; the accept type is passed along but
            // showFileChooser does not use it.
            @Override
            public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                showFileChooser(valueCallback, acceptType);
            }

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Only these four exact titles show the bottom bar; any other title, including an
                // empty one, hides it.
                if (title.equals("客户") || title.equals("订单") || title.equals("我的") || title.equals("服务端")) {
                    setBottomBarVisible(View.VISIBLE);
                    return;
                }
                setBottomBarVisible(View.GONE);
            }

            public void showFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallbacks) {
                showFileChooser(filePathCallbacks, "");
            }

            // Stores the callback for deliverResult and opens the dialog.
            public void showFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallbacks, String acceptType) {
                fileCallback = filePathCallbacks;
                pictureDialog.show();
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                try {
                    // An earlier unanswered request is sent null before it is replaced, so at most
                    // one array callback is pending.
                    if( fileCallbacks != null )
                        fileCallbacks.onReceiveValue(null);
                    fileCallbacks = valueCallback;
                    pictureDialog.show();
                }catch (Exception e){

                }
                // True tells the WebView that this code owns the request and will answer
                // valueCallback later.
                return true;
            }


        });


    }

    /**
     * Decodes the crop output at cropUri, saves it under a name built from the current time, and
     * hands the saved path to sendImageFile.
     */
    private void saveCroppedImage() {

        Bitmap croppedBitmap = null;

        try (InputStream croppedStream = getContext().getContentResolver().openInputStream(cropUri)) {
            croppedBitmap = BitmapFactory.decodeStream(croppedStream);
            // savedImagePath changes only when this line completes; if opening the stream throws,
            // sendImageFile runs with the field's previous value.
            savedImagePath = ImageUtils.saveBitmap(getContext(), System.currentTimeMillis() + ".jpg", croppedBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null path makes new File throw; the catch logs it and nothing is delivered.
        try {
            sendImageFile(savedImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadStartUrl() {
        webView.loadUrl(getStartUrl());
    }

    /**
     * ACTION_PICK on the external image collection; the chosen item's Uri comes back as
     * data.getData() under REQUEST_GALLERY.
     */
    protected void openGallery() {

        Intent intentPic = new Intent(Intent.ACTION_PICK, null);
        intentPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intentPic, REQUEST_GALLERY);

    }

    public String getToken() {
        return Preferences.Store.getString("token");
    }

    /**
     * Handles all three request codes. A cancelled result of any of them is answered with null
     * after the switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is closed first, whatever the request or result.
        pictureDialog.dismiss();
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    File captureFile = new File(cameraPath);
                    Uri targetUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationInfo().packageName + ".android7.fileprovider", captureFile);

                    deliverResult(targetUri);
                }
                break;
            case REQUEST_GALLERY:// 相册

                // If the picker returns no intent, the NullPointerException is caught and nothing
                // is delivered here; a cancel is still answered below.
                try {
                    deliverResult(data.getData());
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
                break;

            // 图片裁剪
            case REQUEST_CROP:

                // Only a returned intent counts as success; the image itself is read from cropUri,
                // not from data.
                if (data != null) {
                    saveCroppedImage();
                }
                break;
        }

        // Runs after the switch, so a cancelled camera, gallery or crop request still sends null
        // to the page.
        if (resultCode == Activity.RESULT_CANCELED) {
            deliverResult(null);
        }
    }


    /**
     * 拍照
     */
    public void openCamera() {
        // The file name is the current time in milliseconds, for example 1700000000000.jpg in the
        // bxt_image folder of external storage.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File picDir = new File(Environment.getExternalStorageDirectory() + "/bxt_image/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        // A new name normally does not exist yet, so its folder is created; an existing file with
        // that name is deleted so the camera writes a fresh one.
        if (!picDir.exists()) {
            picDir.getParentFile().mkdirs();
        } else {
            picDir.delete();
        }
        this.cameraPath = picDir.getPath();
        // The authority is the package name plus ".android7.fileprovider"; getUriForFile throws if
        // no provider with that authority covers the file.
        Uri cameraUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationInfo().packageName + ".android7.fileprovider", picDir);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, REQUEST_CAMERA);
    }

    /**
     * Delivers a content Uri only for a file that exists and is not empty; otherwise no callback
     * is answered.
     */
    public void sendImageFile(String imagePath) throws Exception {
        File file = new File(imagePath);
        if (file.exists() && file.length() > 0) {
            Uri targetUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationInfo().packageName + ".android7.fileprovider", file);
            deliverResult(targetUri);
        }
    }

    /**
     * 裁剪
     */
    public void startCrop(Uri uri) {

        // Square 1:1 crop scaled to 300 by 300 pixels, written as JPEG to small.jpg in external
        // storage.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        Uri targetUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationInfo().packageName + ".android7.fileprovider", cropFile);
        // The assignment keeps the output Uri in cropUri so that saveCroppedImage can read the
        // same file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                cropUri = targetUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The order matters: initViews must assign webView before initWebSettings uses it, and the
     * picture dialog exists only once this method finishes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initWebSettings();
        loadStartUrl();
        showPictureDialog();
    }

    public abstract void initViews();

    /**
     * The page calls these methods on a thread that is not the UI thread, so each one posts its
     * work to the handler.
     */
    private class JsBridge {
        @JavascriptInterface
        public void customDetail(String inventoryCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openDetail(inventoryCode);
                }
            });
        }

        @JavascriptInterface
        public void logout(String c) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLogout();
                }
            });
        }

        @JavascriptInterface
        public void menu() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMenuClick();
                }
            });
        }
    }

    /**
     * Answers whichever callbacks are pending and clears each one, so a second call does nothing
     * until a new request arrives.
     */
    private void deliverResult(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
        if( fileCallbacks != null ) {
            // A null Uri is sent as a null array, which the WebView takes as a cancelled choice.
            fileCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileCallbacks = null;
        }
    }

    /**
     * Uses the window token of the given view, so that view must be attached to a window.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Does nothing unless the fragment is attached to a HomeActivity.
     */
    private void setBottomBarVisible(int visible){
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).getNavigationBar().getAddContainerLayout().setVisibility(visible);
            if (visible == View.VISIBLE) {
                // Pads the page by the bar's height: 50dp converted to pixels, for example 150px
                // at a density of 3.
                webView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            } else {
                webView.setPadding(0, 0, 0, 0);
            }
        }
    }
}
