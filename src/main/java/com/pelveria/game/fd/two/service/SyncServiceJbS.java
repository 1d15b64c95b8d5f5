/*
 * Each run calls SyncService.watchScreenOn, which registers the trigger and the screen-on receiver
 * only on its first call for the application.
 */
package com.pelveria.game.fd.two.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * From Android O on, background services cannot be started freely: this periodic job does
 * SyncService's work instead.
 */
public class SyncServiceJbS extends JobService {

  private static final int JOB_ID = 1001;
  /**
   * 15 minutes is the shortest period JobScheduler accepts.
   */
  private static final long PERIOD_MS = 15 * 60 * 1000L;

  public static void schedule(Context context) {
    JobScheduler scheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // Scheduling again with the same JOB_ID replaces the pending job rather than adding a second
    // one.
    scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SyncServiceJbS.class))
        .setPeriodic(PERIOD_MS)
        .build());
  }

  @Override public boolean onStartJob(JobParameters params) {
    SyncService.watchScreenOn(this);
    // Returning false says the work is done on return, so the job needs no more time.
    return false;
  }

  @Override public boolean onStopJob(JobParameters params) {
    return false;
  }
}
