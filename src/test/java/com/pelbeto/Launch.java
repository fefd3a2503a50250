/*
 * Starts LogoActivity with a launcher intent and prints each screen it reaches, for manual
 * inspection of the startup flow. It prints the visible non-empty texts of each screen. It then
 * moves the main looper clock forward two seconds so delayed work can run. After that it follows
 * the chain of started activities for at most five hops, building each one from the intent the
 * previous screen started.
 */
package com.pelbeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbeto.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app under Robolectric as the launcher would (not part of the default test run). */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        // setup() runs create, start and resume, so the view tree exists before print reads it.
        Activity logo = Robolectric.buildActivity(LogoActivity.class, main).setup().get();
        print(logo);
        // Any start that LogoActivity posts with a delay of up to two seconds runs here, before
        // the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(logo).getNextStartedActivity();
        // The cap of five stops the walk if screens keep starting one another. The loop ends as
        // soon as a screen starts nothing.
        for (int i = 0; next != null && i < 5; i++) {
            // The class is loaded by the started component's name. asSubclass throws
            // ClassCastException if that class is not an Activity.
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            print(shown);
            next = shadowOf(shown).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        // Walks the whole window from the decor view, so texts in the title and action bars are
        // included as well as the content.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Returning here skips a GONE or INVISIBLE view together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. Texts are appended depth-first, in child order, one per
        // indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
