/*
 * Bundles UI and device helpers behind one singleton whose getInstance stores the given Context in
 * a static field, so every method acts on whichever context was passed last. Dialog methods run on
 * the UI thread and act only while that context is an Activity that is not finishing. The progress
 * dialog lives in one field: showProgress creates it or shows it again, and dismissProgress closes
 * and clears it. Most UI helpers swallow exceptions, so a wrong context makes them do nothing
 * rather than fail.
 */
package com.solrabex.eba.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.ResourceIds;
import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.restApi.models.ServerLanguageItem;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import mehdi.sakout.fancybuttons.FancyButton;

public class AppHelper {

    private static final AppHelper instance = new AppHelper();
    private SweetAlertDialog progressDialog;
    private static Context context;

    private AppHelper() {

    }

    /**
     * Each call overwrites the shared context, so a later call with an application context also
     * silences the Activity-only helpers for earlier callers.
     */
    public static AppHelper getInstance(Context con) {
        context = con;
        return instance;
    }

    public void showAlert(final String title, final String message) {
        Handler handler = new Handler(context.getMainLooper());
        // Posted to the main looper so it may be called from any thread; the confirm button text
        // comes from LanguageManager.
        handler.post(() -> {

            try {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                    alert.setTitleText(title)
                            .setContentText(message)
                            .setConfirmText(LanguageManager.getInstance().translate("1100367", "tamam")).show();
                }
            } catch (Exception ex) {

            }

        });
    }

    // True when the app version string is 6.7.x with x greater than the given value.
    public boolean isUpdateRequired(int error) {

        String a, b;
        int c;
        boolean result = false;
        // Only the first cached item's VersionCode is checked for emptiness, and an empty list
        // throws here. The numbers themselves come from AppConstants.serverVersionCode, which
        // needs at least three dot-separated parts with a numeric third, or the tokenizer or
        // parseInt throws. Example: "6.7.12" with error 10 gives true, while "6.8.12" gives false.
        List<ServerLanguageItem> languageItemList = LanguageManager.getInstance().getCachedLanguages();
        if (!TextUtils.isEmpty(languageItemList.get(0).VersionCode)) {
            StringTokenizer tokenizer = new StringTokenizer(AppConstants.serverVersionCode, ".");
            a = tokenizer.nextToken();
            b = tokenizer.nextToken();
            c = Integer.parseInt(tokenizer.nextToken());
            if (a.equals("6") && b.equals("7"))
                if (c > error)
                    result = true;
        }
        return result;
    }

    public float dpToPixels(float dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }


    public FancyButton createButton(String text) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.0 the margin is 10
        // px and the padding 20 px. Text size and radius are passed unscaled.
        int pixels = (int) (5 * scale + 0.5f);
        int padding = (int) (10 * scale + 0.5f);
        LinearLayout.LayoutParams imgParm = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParm.setMargins(pixels, pixels, pixels,
                pixels);

        FancyButton button = new FancyButton(context);
        button.setText(text);
        button.setPadding(padding, padding, padding,
                padding);

        button.setLayoutParams(imgParm);
        button.setBackgroundColor(Color.parseColor("#808B8D"));
        button.setFocusBackgroundColor(Color.parseColor("#A8A8B7"));
        button.setTextSize(17);
        button.setRadius(20);
        return button;
    }


    public String normalizeDate(String date) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        String dateFormat2 = "yyyy-MM-dd'T'HH:mm:ss";
        String dateFormat3 = "yyyy-MM-dd'T'HH:mm:ss:SS";
        String dateFormat4 = "dd.MM.yyyy HH:mm:ss";


        String result;
        String[] formats = {dateFormat, dateFormat2, dateFormat3, dateFormat4};

        if (date != null) {

            result = date;

            // Formats are tried in order, and the loop stops at the first one that parses.
            // SimpleDateFormat.parse needs only a matching prefix, so later formats matter only
            // when earlier ones fail. Example: "2021-03-04T05:06:07" fails the first format at the
            // missing '.', parses with the second, and becomes "04.03.2021 05:06". Input that no
            // format accepts is returned as given, and null returns null.
            for (String format : formats) {
                SimpleDateFormat currentFormat = new SimpleDateFormat(format, Locale.getDefault());

                try {
                    Date dd = currentFormat.parse(date);

                    if (dd != null) {
                        date = desiredFormat.format(dd);
                        result = date;
                    }
                    break;
                } catch (ParseException e) {

                }
            }
        } else {
            result = date;
        }

        return result;

    }

    public String getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns an empty string rather than null when the package info or its version name is
        // missing.
        if (pInfo == null || TextUtils.isEmpty(pInfo.versionName)) {
            return "";
        }

        return pInfo.versionName;
    }


    public Date parseDate(String dateStr) {
        Date date;
        // Parsing uses the default locale and returns null when the text does not start with this
        // pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = dateFormat.parse(dateStr);
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    public String getDocumentNotFoundUrl() {

        String url = "file:///android_asset/en/document/document_not_found.html";

        // getLanguage() yields a lower-case language code such as "tr"; any language other than
        // Turkish gets the English page.
        if (Locale.getDefault().getLanguage().equals("tr_tr") || Locale.getDefault().getLanguage().equals("tr")) {
            url = "file:///android_asset/tr/document/document_not_found.html";
        }

        return url;
    }

    // Collects the typed arrays named <prefix>_0, <prefix>_1, ... until the first failure.
    public List<TypedArray> loadTypedArrays(String startsWith) {

        List<TypedArray> typedArrays = new ArrayList<>();

        // Each prefix_i must be a public static int field of ResourceIds holding an array resource
        // id. The first missing or unusable field ends the loop, so with menu_0, menu_1 and menu_3
        // only two arrays are returned. The caller should recycle each TypedArray.
        for (int i = 0; ; i++) {
            Field declaredField = null;
            try {
                declaredField = ResourceIds.class.getField(startsWith + "_" + i);
                typedArrays.add(context.getResources().obtainTypedArray(declaredField.getInt(null)));
            } catch (Throwable th) {
                break;
            }

            if (declaredField == null) {
                break;
            }
        }

        return typedArrays;
    }


    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Needs the context to be an Activity with a focused view; otherwise the exception is
            // swallowed and the keyboard stays as it is.
            inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }


    public void dismissProgress() {
        try {

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing the field makes the next showProgress build a fresh dialog with
                        // the new title and message.
                        if (!((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }

        } catch (Exception ex) {

        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    public void showKeyboard() {
        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, normally the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // This toggles rather than forces, so a keyboard that is already showing
                        // may be hidden.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                } catch (Exception ex) {

                }
            }
        };
        handler.postDelayed(runnable, 100);
    }


    public void showProgress(final String title, final String message) {
        try {

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            // Title and message are applied only when the dialog is created; an
                            // existing dialog is just shown again with its old text.
                            if (progressDialog == null) {
                                progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                                progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                progressDialog.setTitleText(title);
                                progressDialog.setContentText(message);
                                // The user cannot cancel it, so only dismissProgress closes it.
                                progressDialog.setCancelable(false);
                                if (!progressDialog.isShowing())
                                    progressDialog.show();
                            } else if (!progressDialog.isShowing())
                                progressDialog.show();
                        }
                    }
                });
            }

        } catch (Exception ex) {

        }
    }
}
