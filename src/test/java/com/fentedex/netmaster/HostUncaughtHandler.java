package com.fentedex.netmaster;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's default handler for uncaught exceptions, which Android's runtime installs in every
 * app process and Robolectric doesn't: the app's CrashHandler hands each crash on to it, and
 * without one it ends the JVM, taking the whole test run with it. Here it prints the crash, so a
 * thread that outlives its test can't end the run.
 */
public class HostUncaughtHandler extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
    }
}
