/*
 * Starts an activity from the main thread once an otherwise empty AsyncTask runs, choosing between
 * a plain start, a start for result through a fragment, or a start for result through the
 * activity. The constructors only store settings, and nothing happens until execute() is called.
 * After that, onPostExecute posts the launch to the activity's main looper. After the launch the
 * activity's transition is overridden; when finishAfter is set, the activity is then finished and
 * the transition is overridden again.
 */
package com.solrabex.eba.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.solrabex.eba.R;
import com.solrabex.eba.base.BaseFragment;

public class ActivityLauncher extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private BaseFragment fragment;
    private final Intent intent;
    private boolean finishAfter = false;
    private boolean useFragment = false;
    private int requestCode;

    /**
     * Leaves useFragment false, so this form always uses startActivity and never reads the request
     * code.
     */
    public ActivityLauncher(Activity sourceActivity, Intent intent, boolean finishAfterOpen) {
        activity = sourceActivity;
        this.intent = intent;
        finishAfter = finishAfterOpen;
    }

    /**
     * No fragment is stored, so when isFragment is true the result is requested through the
     * activity with requestcode.
     */
    public ActivityLauncher(Activity sourceActivity, Intent intent, boolean finishAfterOpen, boolean isFragment, int requestcode) {
        activity = sourceActivity;
        this.intent = intent;
        useFragment = isFragment;
        finishAfter = finishAfterOpen;
        requestCode = requestcode;
    }

    public ActivityLauncher(Activity sourceActivity,
                            Intent intent, boolean finishAfterOpen, boolean useFragment, int request, BaseFragment fragment) {
        activity = sourceActivity;
        this.fragment = fragment;
        this.intent = intent;
        this.useFragment = useFragment;
        this.finishAfter = finishAfterOpen;
        this.requestCode = request;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (useFragment) {
                    if (fragment != null) {
                        // The fragment, not the activity, then receives the result for
                        // requestCode.
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } else {
                    activity.startActivity(intent);
                }
                activity.overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);

                if (finishAfter) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
                }
            }
        });

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
