/*
 * Helpers that ResultTest shares: start opens Result through Robolectric's activity controller,
 * and colour, icon and text read back what the views show. goOffline must run before start so the
 * screen finds no network when it opens. The start test uses the same helpers to print the screen
 * and save a drawing of it to target/result.png. After an optional tap it lists each started
 * activity and copies its shared image.
 */
package com.pelmezo.bmi_calculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host, and this does what the host's
 * `am start -n com.pelmezo.bmi_calculator/.Result --es count 22.5 --es label Normal` does, then prints what the
 * screen shows. -Doffline=true disconnects the network first; -Dtap=back or -Dtap=share taps that button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartResult {

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a disconnected Wi-Fi NetworkInfo. getActiveNetworkInfo is
        // then non-null but isConnected is false, so Functions.getInternetStatus still returns
        // false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static Result start(String count, String label) {
        // Background tasks run to their end as soon as they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The count stays a string, so a value such as 15.01 reaches the screen exactly as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result.class)
                .putExtra("count", count).putExtra("label", label);
        // setup drives the activity through create, start, resume and visible, so onCreate has
        // filled the views before any helper reads them.
        return Robolectric.buildActivity(Result.class, intent).setup().get();
    }

    // Runs the main looper past the screen's delays.
    static void settle() {
        // Two seconds is past the one-second interstitial delay that ResultTest measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String colour(Result screen) {
        int colour = ((ColorDrawable) screen.findViewById(R.id.layout1).getBackground()).getColor();
        // The cast expects a plain ColorDrawable background. The mask drops alpha and the format
        // prints six hex digits, so 0xFF2ECC71 becomes #2ECC71.
        return String.format("#%06X", colour & 0xFFFFFF);
    }

    static String icon(Result screen) {
        ImageView icon = screen.findViewById(R.id.your_icon);
        // Robolectric's shadow records the resource id the drawable was created from. That id's
        // entry name, such as bmi_4, is returned instead of comparing images.
        return screen.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    static String text(Result screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        // All log output, including the stubs' "Ads" lines, is sent to standard output.
        ShadowLog.stream = System.out;
        if (Boolean.getBoolean("offline")) {
            goOffline();
        }
        // Count and label come from -Dcount and -Dlabel, and either one is null when it is not
        // given.
        Result screen = start(System.getProperty("count"), System.getProperty("label"));
        settle();
        System.out.println("count: " + text(screen, R.id.bmi_count));
        System.out.println("label: " + text(screen, R.id.bmi_label));
        System.out.println("colour: " + colour(screen));
        System.out.println("icon: " + icon(screen));
        View window = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so it holds whatever setup laid out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/result.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            System.out.println("tap: " + tap);
            // Any tap value other than back, including a misspelt one, taps share.
            screen.findViewById(tap.equals("back") ? R.id.btn_back : R.id.btn_share).performClick();
            settle();
            // This drains every activity the screen started, and the inner send intent and its
            // stream are read from each one.
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                System.out.println("started: " + started.getAction() + " \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\"");
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
                System.out.println("  " + send.getAction() + " type " + send.getType() + " stream " + stream);
                System.out.println("  text: " + send.getStringExtra(Intent.EXTRA_TEXT));
                // REPLACE_EXISTING lets repeated runs overwrite target/shared.png.
                Files.copy(screen.getContentResolver().openInputStream(stream), Paths.get("target/shared.png"), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("finishing: " + screen.isFinishing());
        }
        // Only the latest toast is printed, such as the offline message after a share tap.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
