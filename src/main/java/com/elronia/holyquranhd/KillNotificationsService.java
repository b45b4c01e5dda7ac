/*
 * Clears the playback notification 1984 each time the service is created. The plain Binder it
 * hands out carries no calls, so binding only ties the service's life to the activity that holds
 * it.
 */
package com.elronia.holyquranhd;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * SurahActivity binds to this service and starts it before it posts the ongoing notification
 * 1984. The service stays started, and cancels 1984 whenever it is created, so that a process
 * that was killed and restarted leaves no stale notification behind.
 */
public class KillNotificationsService extends Service {

	private final IBinder binder = new Binder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky, so the system recreates the service after its process is killed, and that reruns
		// onCreate and its cancel below.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1984);
	}
}
