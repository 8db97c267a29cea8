/*
 * An abstract Activity base that lets other objects watch its lifecycle: each registered
 * MonitoredActivityListener is called after the superclass handles onCreate, onStart, onStop or
 * onDestroy. Listeners are kept in a list without duplicates and can be removed at any time;
 * ActivityListenerAdapter gives empty methods so a listener overrides only the events it needs.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class MonitoredActivity extends Activity {

	public static class ActivityListenerAdapter implements
			MonitoredActivityListener {
		@Override
		public void onActivityCreated(MonitoredActivity activity) {
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
		}
	}

	public interface MonitoredActivityListener {

		void onActivityCreated(MonitoredActivity activity);

		void onActivityDestroyed(MonitoredActivity activity);

		void onActivityStarted(MonitoredActivity activity);

		void onActivityStopped(MonitoredActivity activity);
	}

	/**
	 * Listeners are called in the order they were added; one added after a lifecycle call misses
	 * that event.
	 */
	private final ArrayList<MonitoredActivityListener> callbacks = new ArrayList<MonitoredActivityListener>();

	public void addCallback(MonitoredActivityListener listener) {
		// Duplicates are found with equals via contains, so the same listener is never called
		// twice per event.
		if (callbacks.contains(listener)) {
			return;
		}
		callbacks.add(listener);
	}

	public void removeCallback(MonitoredActivityListener listener) {
		callbacks.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass runs first in every callback, so listeners see the activity after the
		// platform step is done.
		super.onCreate(savedInstanceState);
		for (MonitoredActivityListener listener : callbacks) {
			listener.onActivityCreated(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MonitoredActivityListener listener : callbacks) {
			listener.onActivityDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (MonitoredActivityListener listener : callbacks) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (MonitoredActivityListener listener : callbacks) {
			listener.onActivityStopped(this);
		}
	}
}
