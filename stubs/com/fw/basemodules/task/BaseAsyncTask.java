// Stand-in for the ad SDK's BaseAsyncTask (not served by any registry): a bare AsyncTask base.
package com.fw.basemodules.task;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
