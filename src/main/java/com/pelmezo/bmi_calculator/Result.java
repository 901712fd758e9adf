/*
 * Shows a computed BMI passed in through the launching Intent, tints a header layout and picks an
 * icon by BMI range, and lets the user share a snapshot of the result layout as a PNG. onCreate
 * wires the views, loads banner and interstitial ads and sets the click handlers. The share button
 * starts ShareResultAsyncTask, which posts its work back to the main-thread handler. That work
 * renders viewLayout to a bitmap with getBitmapFromView, writes it to the external cache and hands
 * a FileProvider URI to a chooser. The progress dialog lives in an activity field so the task's
 * callbacks can close it.
 */
package com.pelmezo.bmi_calculator;

import Functions.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen that receives "count" and "label" string extras from the calculator screen and renders
 * them, with ads and a share action.
 */
public class Result extends AppCompatActivity {

    /**
     * Created in the share task's onPreExecute and dismissed either in onPostExecute or by the
     * share runnable's error path.
     */
    ProgressDialog pdialog;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from doInBackground run on
     * the UI thread where views can be drawn.
     */
    Handler handler;
    Activity context;
    /**
     * Play Store link for this app, built in onCreate and appended to the shared text.
     */
    String stringAppURI = "";
    String stringAccountURI = "";
    TextView bmi_count, bmi_label;
    ImageButton btn_back, btn_share;
    LinearLayout viewLayout, layout1;
    ImageView your_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        //get app uri from string file
        stringAppURI = getString(R.string.playStore_AppURI) + getPackageName();
        // The account URI is only stored here; the share text uses stringAppURI.
        stringAccountURI = getString(R.string.playStore_AccountURI);
        context = Result.this;
        handler = new Handler();

        //findout xml components in java code
        bmi_count = findViewById(R.id.bmi_count);
        btn_share = findViewById(R.id.btn_share);
        btn_back = findViewById(R.id.btn_back);
        viewLayout = findViewById(R.id.viewLayout);
        bmi_label = findViewById(R.id.bmi_label);
        layout1 = findViewById(R.id.layout1);
        your_icon = findViewById(R.id.your_icon);

        //set bmi value and label on TextView
        bmi_count.setText("" + getIntent().getStringExtra("count"));
        bmi_label.setText("" + getIntent().getStringExtra("label"));

        // The "count" extra must parse as a float; if it is missing or not numeric, parseFloat
        // throws and onCreate does not finish.
        displayBMI(Float.parseFloat(getIntent().getStringExtra("count")));

        //admob banner ad
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //admob interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMob_Interstitial_adUnitID));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading in onAdClosed means an ad is requested again after each one is dismissed,
        // ready for the next show() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        // The interstitial is shown only when the connectivity check passes, and only after a 1000
        // ms delay so the result screen appears first.
        if (Functions.getInternetStatus(context)) {
            //show after 1second when user reached on next page
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, 1000);
        } else {
            //function call for no internet pop notification messsage
            Functions.noConnectionErrorMeg(context);
        }

        //on back button click
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //on share button click call async task to share
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is gated on the same connectivity check; without a connection, only the
                // error message is shown and no image is created.
                if (Functions.getInternetStatus(context)) {
                    //show interstitial ad after 1 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.show();
                        }
                    }, 1000);
                    //share layout as image
                    ShareResultAsyncTask sh = new ShareResultAsyncTask();
                    sh.execute();
                } else {
                    Functions.noConnectionErrorMeg(context);
                }
            }
        });
    }

    /**
     * Display BMI View
     */
    private void displayBMI(float bmi) {
        // Each branch includes its upper bound, so a BMI of exactly 18.5 takes the third branch
        // and 18.6 takes the fourth. Values above 40 fall to the final else, and so does NaN,
        // because Float.compare orders NaN above every number.
        if (Float.compare(bmi, 15f) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#F4D03F"));
            your_icon.setImageResource(R.drawable.bmi_1);
        } else if (Float.compare(bmi, 15f) > 0 && Float.compare(bmi, 16) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#F1C40F"));
            your_icon.setImageResource(R.drawable.bmi2);
        } else if (Float.compare(bmi, 16f) > 0 && Float.compare(bmi, 18.5f) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#D4AC0D"));
            your_icon.setImageResource(R.drawable.bmi_3);
        } else if (Float.compare(bmi, 18.5f) > 0 && Float.compare(bmi, 25) <= 0) {
            // The 18.5 to 25 band; for example, a BMI of 22.5 fails all the earlier branches and
            // lands here, giving bmi_4.
            layout1.setBackgroundColor(Color.parseColor("#2ECC71"));
            your_icon.setImageResource(R.drawable.bmi_4);
        } else if (Float.compare(bmi, 25f) > 0 && Float.compare(bmi, 30) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#EC7063"));
            your_icon.setImageResource(R.drawable.bmi_5);
        } else if (Float.compare(bmi, 30) > 0 && Float.compare(bmi, 35) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#E74C3C"));
            your_icon.setImageResource(R.drawable.bmi_6);
        } else if (Float.compare(bmi, 35) > 0 && Float.compare(bmi, 40) <= 0) {
            layout1.setBackgroundColor(Color.parseColor("#CB4335"));
            your_icon.setImageResource(R.drawable.bmi_7);
        } else {
            layout1.setBackgroundColor(Color.parseColor("#B03A2E"));
            your_icon.setImageResource(R.drawable.bmi_8);
        }
    }

    //get bitmap of layout
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // Drawing the background first keeps transparent parts of the layout from turning black in
        // the ARGB_8888 bitmap. The view needs a non-zero width and height, since createBitmap
        // rejects zero sizes.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        return returnedBitmap;
    }

    //Async called to share layout as a image
    public class ShareResultAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate, with no progress value, and stays up until
            // onPostExecute or the error path in the posted runnable dismisses it.
            pdialog = ProgressDialog.show(context, "", "Processing...", true);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // A short pause on the worker thread before posting; an interruption is ignored
                // and the task simply continues.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            // The capture, file writing and share intent all run on the main thread through
            // handler. doInBackground returns right after posting, so onPostExecute may run before
            // or after this runnable finishes.
            handler.post(new Runnable() {
                public void run() {

                    //get bitmap of layout
                    Bitmap mBitmap = getBitmapFromView(viewLayout);
                    try {
                        // Save this bitmap to a file.

                        //show admob interstitial ad on share button click
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAd.show();
                            }
                        }, 1000);

                        //create image file to share
                        File cachePath = new File(getExternalCacheDir(), "bmi_share.png"); // overwrites this image every time
                        // Any failure from here to startActivity, such as a missing external cache
                        // directory or an I/O error, is caught below, which dismisses the dialog
                        // and shows a toast.
                        FileOutputStream stream = new FileOutputStream(cachePath);
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                        stream.close();

                        // Readable by every user, not only the owner; the receiving app opens it
                        // through the content URI that FileProvider grants it.
                        cachePath.setReadable(true, false);
                        System.out.println("file1.getAbsolutePath()----" + cachePath.getAbsolutePath());

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI
                        // in EXTRA_STREAM even though the file belongs to this app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // getUriForFile resolves the file against the provider registered under
                        // the authority "<package>.fileprovider". It throws if that provider does
                        // not cover the external cache path, which lands in the catch block.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", cachePath));
                        intent.putExtra(Intent.EXTRA_TEXT, "❤ Amazing BMI (Body Mass index) Calculate ❤\n\n"
                                + "Calculate BMI value using Your Height and Weight with " + getString(R.string.app_name) + " App.\n" +
                                "👨🏻‍🦰👇🏻👇🏻👇🏻👇🏻👇🏻👇🏻👩🏻‍🦰\n" +
                                "Check out this app at:  " + stringAppURI);
                        // The wildcard MIME type lets share targets that accept either the image
                        // stream or plain text appear in the chooser.
                        intent.setType("*/*");
                        startActivity(Intent.createChooser(intent, "Share image via"));

                    } catch (Exception e) {
                        pdialog.dismiss();
                        e.printStackTrace();
                        Toast.makeText(context, "Could not share the image. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            });
            return "Task Finished...";
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks both null and isShowing because the error path may already have dismissed the
            // dialog.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

    }

    /**
     * Declared at the end of the class but assigned in onCreate before any listener or delayed
     * Runnable uses them.
     */
    private AdView mAdView;
    /**
     * A single interstitial instance is shared by the startup display, both share-click paths and
     * the reload in onAdClosed.
     */
    private InterstitialAd mInterstitialAd;

}
