package com.pelveria.game.fd.two.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fw.basemodules.ad.trigger.TriggerEvent;
import com.fw.basemodules.ad.trigger.TriggerManager;
import com.pelveria.game.fd.two.trigger.EnergyNotifyTrigger;

/**
 * Keeps the app's own triggers running: registers EnergyNotifyTrigger and hands screen-on events
 * to the trigger framework. Started directly before Android O, run by SyncServiceJbS from O on.
 */
public class SyncService extends Service {

  // The application whose triggers are registered; a process has one, so this happens once.
  private static Context sWatchingApp;

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    watchScreenOn(this);
    return START_STICKY;
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  static synchronized void watchScreenOn(Context context) {
    final Context app = context.getApplicationContext();
    if (sWatchingApp == app) {
      return;
    }
    sWatchingApp = app;
    TriggerManager.getInstance(app).addTrigger(new EnergyNotifyTrigger(app));
    app.registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        TriggerManager.getInstance(app).onEvent(new TriggerEvent(intent.getAction()));
      }
    }, new IntentFilter(Intent.ACTION_SCREEN_ON));
  }
}
