/*
 * Base for API response handlers that turns HTTP, network, server, authentication and unexpected
 * failures into one reaction. Each handler first passes a status code and message to the shared
 * ProgressCallback, with its alert flag off. When showToast is set, it then queues a translated
 * alert on the main looper. Finally it calls onFinish on the ProgressCallback. Subclasses still
 * supply onResponse from ResponseCallback, and the public handlers are there to be called for each
 * kind of failure.
 */
package com.solrabex.eba.api.callback;

import android.content.Context;
import android.os.Handler;

import com.solrabex.eba.api.LanguageManager;
import com.solrabex.eba.helpers.AppHelper;

import java.io.IOException;

import retrofit2.Response;

/**
 * Abstract callback for API calls that passes HTTP, network and unexpected errors to the
 * {@link ProgressCallback} and, if requested, shows them in an alert.
 *
 * @param <T> The requested data type.
 */
abstract public class ErrorHandlingCallback<T> implements ResponseCallback<T> {

    /**
     * Used only to reach the main looper and the AppHelper instance that shows alerts.
     */
    private final Context context;
    /**
     * Receives every failure through handleResponse and then onFinish, so its status-code rules
     * (re-login on 1, login screen on 2 or 3) also apply here.
     */
    private final ProgressCallback<T> progressCallback;
    /**
     * When false, failures are only passed to progressCallback and no alert is shown by this
     * class.
     */
    private boolean showToast = false;

    /**
     * @param context          The current context
     * @param progressCallback The current ProgressCallback
     * @param showToast        The flag indicating whether to show an error alert or not.
     */
    public ErrorHandlingCallback(Context context, ProgressCallback progressCallback, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
        this.progressCallback = progressCallback;
    }

    public void onHttpError(Response<?> response) {
        // showAlert is false here, so ProgressCallback never shows its own "Web Service Error"
        // alert; the only alert comes from this class when showToast is set.
        progressCallback.handleResponse(response.code(), response.message(), false, null);

        // The alert touches UI, so it is posted to the main looper because the handler may not be
        // running on the main thread.
        if (showToast)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 404 gets its own message, with message() as the title, instead of the generic
                    // client-error text.
                    if (response.code() == 404) {
                        AppHelper.getInstance(context).showAlert(response.message(), LanguageManager.getInstance().translate("1800089","Bu özelliği kullanmak için uygulama servislerinin güncel olması gerekmektedir, lütfen sistem adminine danışın"));

                    } else {
                        AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100397", "onClientError"), response.message());
                    }
                }
            });

        // Runs right away on the calling thread, while the alert is only queued, so onFinish
        // happens before the alert appears.
        progressCallback.onFinish();
    }

    public void onNetworkError(IOException exception) {
        // An IOException has no HTTP status, so its hashCode is passed as the status code; the
        // value carries no HTTP meaning.
        progressCallback.handleResponse(exception.hashCode(), exception.getLocalizedMessage(), false, null);

        if (showToast)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100399", "NetworkError"), exception.getLocalizedMessage());
                }
            });

        progressCallback.onFinish();
    }

    public void onServerError(Response<?> response) {
        progressCallback.handleResponse(response.code(), response.message(), false, null);

        if (showToast)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100398", "ServerError"), response.message());
                }
            });

        progressCallback.onFinish();
    }

    /**
     * For a typical 401, code 401 is not 1, 2 or 3, so ProgressCallback neither logs in again nor
     * opens the login screen; the alert (if showToast) is the only visible effect.
     */
    public void onUnauthenticated(Response<?> response) {
        progressCallback.handleResponse(response.code(), response.message(), false, null);

        if (showToast)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100396", "Unauthenticated"), response.message());
                }
            });

        progressCallback.onFinish();
    }

    public void onUnexpectedError(Throwable throwable) {
        // As in onNetworkError, the throwable's hashCode fills the status-code slot, and its
        // localized message is passed as the text.
        progressCallback.handleResponse(throwable.hashCode(), throwable.getLocalizedMessage(), false, null);
        if (showToast)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.getInstance(context).showAlert(LanguageManager.getInstance().translate("1100400", "UnexpectedError"), throwable.getLocalizedMessage());
                }
            });

        progressCallback.onFinish();
    }
}
