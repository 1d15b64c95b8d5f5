/*
 * Checks what app startup leaves behind: the guard's log line, the pending periodic sync job and
 * the video directory. Then it checks the launcher activity's lifecycle flags, and that a
 * notification intent carries its code. Every assertion reads process-wide state: logs captured by
 * ShadowLog, the scheduler's pending jobs, the files dir and the activity's static fields.
 */
package com.pelveria.game.fd.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.pelveria.game.fd.two.service.SyncServiceJbS;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start: MyApplication.onCreate as the manifest runs it, then the launcher activity. */
public class AppStartTest extends AppTestBase {

  @Test public void appStartsAndShowsTheGame() throws Exception {
    String guard = log("Calvidor");
    System.out.println("guard: " + guard.trim().replace('\n', ' '));
    // The message given as the first argument prints the captured log if the assertion fails.
    assertTrue(guard, guard.contains("Calvidor Guard triggered: true"));

    List<JobInfo> jobs =
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    System.out.println("sync jobs scheduled: " + jobs);
    // Only the first pending job is checked, and it must be the periodic sync job.
    assertEquals(SyncServiceJbS.class.getName(), jobs.get(0).getService().getClassName());
    assertTrue(jobs.get(0).isPeriodic());
    System.out.println("crash reporting: " + log("Fabric").trim());

    final File videoDir = new File(app.getFilesDir(), "video");
    // await returns quietly on timeout, so the assertion below is what reports a missing
    // directory.
    await(() -> videoDir.isDirectory());
    assertTrue(videoDir.isDirectory());

    ActivityController<UnityPlayerActivity> controller =
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    UnityPlayerActivity activity = controller.get();
    System.out.println("activity shown: " + activity.getComponentName().getClassName()
        + " running=" + UnityPlayerActivity.mIsRunning);
    assertTrue(UnityPlayerActivity.mIsRunning);
    assertTrue(activity.findViewById(android.R.id.content) != null);
    assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content))
        .getChildAt(0) instanceof UnityPlayer);
    assertEquals(activity, UnityPlayerActivity.sPlayerActivity);
    controller.pause();
    assertFalse(UnityPlayerActivity.mIsRunning);
  }

  @Test public void notificationTapOpensTheGameWithItsCode() {
    // Under Robolectric the start is only recorded, and getNextStartedActivity returns that intent
    // for inspection.
    app.startActivity(UnityPlayerActivity.createIntentFromNtf(app, 1016));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(1016, started.getIntExtra("ntf_code", -1));
  }
}
