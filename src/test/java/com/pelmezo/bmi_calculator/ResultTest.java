/*
 * Robolectric tests for the Result screen, each opened through StartResult.start with a count and
 * a label extra. They check the styling chosen from the count, the interstitial timing when
 * online, the offline toast path, the back button and the share flow. Ad behaviour is seen only
 * through the "Ads" log tag that the ad stubs write to. The main looper is advanced by hand, so
 * delayed work runs at a known moment.
 */
package com.pelmezo.bmi_calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import Functions.Functions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * These are the exact lines the InterstitialAd stub logs, and they end with the ad unit id the
     * screen sets.
     */
    private static final String LOADED = "interstitial loaded: ca-app-pub-3940256099942544/1033173712";
    private static final String SHOWN = "interstitial shown: ca-app-pub-3940256099942544/1033173712";

    /**
     * Returns the messages logged under "Ads" in order, so the assertions compare the whole
     * sequence of ad events.
     */
    private static List<String> ads() {
        return ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void showsTheCountLabelColourAndIconOfItsBand() {
        // Each row holds a count, the expected background colour and the expected icon resource
        // name. The pairs 15/15.01 and 40/40.01 probe both sides of a boundary: 15 gives bmi_1,
        // but 15.01 gives bmi2.
        String[][] cases = {{"15", "#F4D03F", "bmi_1"}, {"15.01", "#F1C40F", "bmi2"}, {"18.5", "#D4AC0D", "bmi_3"},
                {"25", "#2ECC71", "bmi_4"}, {"30", "#EC7063", "bmi_5"}, {"35", "#E74C3C", "bmi_6"},
                {"40", "#CB4335", "bmi_7"}, {"40.01", "#B03A2E", "bmi_8"}};
        for (String[] band : cases) {
            Result screen = StartResult.start(band[0], "Label " + band[0]);
            assertEquals(band[0], StartResult.text(screen, R.id.bmi_count));
            assertEquals("Label " + band[0], StartResult.text(screen, R.id.bmi_label));
            // The count is the assertion message, so a failure names the row that broke.
            assertEquals(band[0], band[1], StartResult.colour(screen));
            assertEquals(band[0], band[2], StartResult.icon(screen));
        }
    }

    @Test
    public void onlineShowsTheInterstitialAfterOneSecondAndLoadsItAgain() {
        long opened = SystemClock.uptimeMillis();
        Result screen = StartResult.start("22.5", "Normal");
        assertTrue(Functions.getInternetStatus(screen));
        // The clock is read before start, so idling to opened + 999 stops one millisecond short of
        // the one-second delay. Only the banner and the first interstitial have loaded by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 999 - SystemClock.uptimeMillis()));
        assertEquals(List.of("banner loaded", LOADED), ads());
        // The last millisecond reaches the delay. The interstitial shows, the stub closes it at
        // once, and the screen's close handler loads the next one, which is the second LOADED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("banner loaded", LOADED, SHOWN, LOADED), ads());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheMessageInsteadOfTheAdAndSharesNothing() {
        // This must come before start, because the screen checks connectivity as it opens and
        // shows its one toast then.
        StartResult.goOffline();
        Result screen = StartResult.start("22.5", "Normal");
        assertFalse(Functions.getInternetStatus(screen));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No internet connection"));

        screen.findViewById(R.id.btn_share).performClick();
        StartResult.settle();
        // An offline share tap only adds a second toast. It shows no ad, starts no chooser and
        // opens no progress dialog.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ads().contains(SHOWN));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesTheScreen() {
        Result screen = StartResult.start("22.5", "Normal");
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsThePictureOfTheResultThroughAChooser() throws IOException {
        Result screen = StartResult.start("22.5", "Normal");
        screen.findViewById(R.id.btn_share).performClick();
        // The progress dialog must already show right after the tap, before settle lets the queued
        // share work finish.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        StartResult.settle();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelmezo.bmi_calculator.fileprovider/share/bmi_share.png", stream.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] png = screen.getContentResolver().openInputStream(stream).readAllBytes();
        // Pixel (1,1) of the shared image has the colour of the 22.5 band, #2ECC71, so the picture
        // is drawn from the coloured result screen.
        assertEquals(Color.parseColor("#2ECC71"), BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("with BMI Calculator App")
                && text.contains("https://play.google.com/store/apps/details?id=com.pelmezo.bmi_calculator"));
        // The dialog is dismissed once sharing has finished.
        assertFalse(progress.isShowing());
    }
}
