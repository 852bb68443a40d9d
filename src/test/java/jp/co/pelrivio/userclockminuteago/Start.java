/*
 * Runs the app's launcher activity under Robolectric and writes to standard output the action bar
 * title in brackets, then each text view's text and each spinner's selection in view-tree order,
 * then each options menu title. start builds the activity and pumps the paused main looper between
 * real sleeps so that timer work posted there runs. It then hands the content root to print, which
 * walks view groups depth first.
 */
package jp.co.pelrivio.userclockminuteago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host here, Robolectric: opens the launcher activity of the manifest,
 * lets the clock tick for three seconds and prints the screen. Not a test; run it with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so whichever activity the manifest
        // marks as launcher is opened, and asSubclass throws if it is not an Activity. setup()
        // carries it through creation to resume, so views and the options menu exist afterwards.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // 30 rounds of 100 ms give about three seconds of real time, and each idle runs whatever
        // the clock has posted meanwhile.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast assumes an AppCompatActivity and throws for any other activity.
        System.out.println("[" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + "]");
        print(activity.findViewById(android.R.id.content));
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        activity.finish();
    }

    private static void print(View view) {
        // Spinner is tested before ViewGroup, so only its selected item is printed and not its
        // child views.
        if (view instanceof Spinner) {
            System.out.println("spinner: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
