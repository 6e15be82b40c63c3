/*
 * Launches ExampleActivity and makes its window visible, then waits for the ad to show. It then
 * prints the visible view tree and tears the activity down.
 */
package example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the example under Robolectric and prints what its screen shows. Run by the README's start
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Robolectric never tells the window it is shown, and the banner starts only when it is.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // Polls at most 100 rounds, each advancing the main looper 100 ms and sleeping 20 ms so
        // background threads can post results; it stops once adEvents shows onAdShow and otherwise
        // prints whatever is on screen.
        for (int i = 0; i < 100 && !controller.get().adEvents.getText().toString().contains("onAdShow"); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        print(controller.get().getWindow().getDecorView(), "");
        // Completes the lifecycle in order after printing.
        controller.pause().stop().destroy();
    }

    /**
     * Prints one line per visible view, depth first with two more spaces of indent per level,
     * adding a TextView's text in quotes; a hidden view returns before its children, so its whole
     * subtree is left out.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
