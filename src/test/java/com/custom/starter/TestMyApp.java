/*
 * Makes each onCreate act like a fresh process. It clears the static singletons of
 * androidx.startup and WorkManager by reflection, then recreates the startup provider so
 * WorkManager starts up again before super.onCreate schedules work. Without the reset, a second
 * onCreate would find the first WorkManager still in place.
 */
package com.custom.starter;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

// The host's part of the start: each start is a new process, and Android creates the manifest's
// providers (WorkManager's) before MyApp.onCreate
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
    }
}
