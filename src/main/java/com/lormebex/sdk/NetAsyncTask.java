/*
 * Base class for the SDK's one-shot network tasks. It can show a modal "loading" dialog while the
 * background work runs and dismisses the dialog when the result arrives. executeIfNetOk checks
 * connectivity first, and when the network is down it shows a short "net_error" toast instead of
 * running the task.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;

public abstract class NetAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

    /**
     * Used for the progress dialog and the toast. When showProgress is true, it must be a Context
     * that can host a dialog, such as an Activity.
     */
    Context context;
    ProgressDialog dialog = null;

    private boolean showProgress = true;

    public NetAsyncTask(Context ctx) {
        this(ctx, true);
    }

    public NetAsyncTask(Context ctx, boolean showProgress) {
        context = ctx;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Subclasses that override onPostExecute must call super, as GumpSDK.checkExchange does,
        // or the dialog stays on screen.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            // Shown on the main thread before doInBackground starts, with an empty title and the
            // "loading" string resource as its message.
            dialog = ProgressDialog.show(context, "", ResourceLookup.getString(context, "loading"));
        }
        super.onPreExecute();
    }

    private boolean checkNet() {
        boolean isOk = ChannelChecker.isNetworkAvailable(context);
        if (!isOk) {
            Toast.makeText(context, ResourceLookup.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    /**
     * When offline, the task is never executed, so neither doInBackground nor onPostExecute runs
     * and the caller gets no result callback.
     */
    public void executeIfNetOk() {
        if (checkNet()) {
            execute();
        }
    }

}
