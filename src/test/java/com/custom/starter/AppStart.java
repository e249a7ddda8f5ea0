/*
 * Runs the app from its launcher activity and follows each activity it starts, to show where a
 * start ends and what that screen says. Each activity is built and set up with its intent, the
 * main looper runs for about three seconds, and the next started intent, if there is one, becomes
 * the next activity. A throw anywhere stops the chain and prints only the stack frames in
 * com.custom. The texts visible on the last built activity are printed after that.
 */
package com.custom.starter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// Starts the app as Android would and prints what it shows: mvn -q test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = null;
        try {
            while (intent != null) {
                // The class comes from the intent's component, so an intent without an explicit
                // component throws here and ends the chain in the catch.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Thirty rounds of 100 ms of looper time plus 100 ms of real sleep give delayed
                // posts and background threads time to finish.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } catch (Throwable e) {
            System.out.println("The app stopped: " + e);
            for (StackTraceElement line : e.getStackTrace())
                if (line.getClassName().startsWith("com.custom.")) System.out.println("  at " + line);
        }
        // Null only when the very first build threw.
        if (activity == null) return;
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown leaves out texts inside hidden parents.
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
