/*
 * Builds the support screen: it shows the app version, links to two social pages, a share action,
 * a flag dialog and a rate dialog, and starts an in-app review request. onCreate records in the
 * "chatBinPref" preferences that this screen was opened, then wires each view to its click
 * handler. The version text, the store icon and the store text all route to showRateDialog.
 * Dialogs are shown through the support FragmentManager, and failures are passed to
 * ExceptionLogger instead of closing the screen.
 */
package com.quavoza.chatbin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ErrorContext;

import app.chat.ui2.FlagDialogFragment;
import app.chat.ui2.RateDialogFragment;
import app.logging.ExceptionLogger;

import com.quavoza.chatbin.R;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import listener.InAppReviewListener;

public class SupportActivity extends AppCompatActivity {
    public TextView versionText, playStoreText;
    public ImageView playStoreIcon;
    public ImageView flagIcon;
    public LinearLayout shareLayout,instaLayout,ytLayout;
    public String instagramUrl="https://www.instagram.com/example_user/";
    public String youtubeUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    public ErrorContext errorLogger ;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        errorLogger = new ErrorContext(this);

        versionText = findViewById(R.id.version);
        instaLayout = findViewById(R.id.instaLink);
        ytLayout = findViewById(R.id.yt_link);
        shareLayout = findViewById(R.id.share);

        playStoreIcon = findViewById(R.id.playstoreicon);
        flagIcon = findViewById(R.id.flag);
        playStoreText = findViewById(R.id.playstoretext);

        SharedPreferences sharedPreferences = getSharedPreferences("chatBinPref", Context.MODE_PRIVATE);

        // commit writes the "FromSupport" flag synchronously before the rest of onCreate runs; its
        // boolean result is ignored.
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putBoolean("FromSupport",true);
        prefsEditor.commit();


        try {
            // Looking up this app's own package sits in a try because getPackageInfo declares
            // NameNotFoundException; on failure the label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version : " + pInfo.versionName);
        }catch(Exception e){
            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String tagClassName = this.getClass().getSimpleName();
            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
        }

        // OR-ing in the underline flag keeps the paint flags already set on the version text.
        versionText.setPaintFlags(versionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Both social links open with ACTION_VIEW, so the system picks whichever installed app or
        // browser handles the URL.
        instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(instagramUrl));
                startActivity(intent);
            }
        });

        ytLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(youtubeUrl));
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Chat Bin (Recover deleted chat)");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "Chat bin is great tool to recover deleted chat."
                                    +"Install and explore now:\n"
                                    +"https://play.google.com/store/apps/details?id=com.quavoza.chatbin"
                    );
                    // createChooser shows the picker on every share instead of using a remembered
                    // default app, with the given prompt as its title.
                    startActivity(Intent.createChooser(sendIntent, "How do you want to share chat bin?"));
                }catch (Exception e) {
                    int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    String tagClassName = SupportActivity.this.getClass().getSimpleName();
                    ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
                }
            }
        });

        flagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    FlagDialogFragment flagDialogFragment = new FlagDialogFragment();
                    // The tag names the dialog inside the FragmentManager so it can be found again
                    // later.
                    flagDialogFragment.show(fm, "Flag Fragment");
                }catch (Exception e){
                    int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    String tagClassName = SupportActivity.this.getClass().getSimpleName();
                    ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
                }
            }
        });

        // These three listeners share showRateDialog, so the dialog setup lives in one place.
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });

        playStoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });

        playStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
            }
        });

        try{
            Context context = getApplicationContext();
            // Falls back to the activity itself when no application context is returned, since
            // ReviewManagerFactory needs a context.
            if(context==null){
                context = this;
            }
            final ReviewManager reviewManager = ReviewManagerFactory.create(context);

            // requestReviewFlow runs asynchronously; InAppReviewListener receives the finished
            // task together with this same ReviewManager instance.
            reviewManager.requestReviewFlow()
                    .addOnCompleteListener(new InAppReviewListener(this, reviewManager));

        }catch(Exception e){
            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String tagClassName = this.getClass().getSimpleName();
            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens RateDialogFragment with a "senderName" argument fixed in code; any error while showing
     * it is logged rather than thrown to the click handler.
     */
    public void showRateDialog(){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("senderName","jordan");
            FragmentManager fm = getSupportFragmentManager();
            RateDialogFragment rateDialogFragment = new RateDialogFragment();
            rateDialogFragment.setArguments(bundle);
            rateDialogFragment.show(fm, "Rate Fragment");

        }catch (Exception e){
            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String tagClassName = this.getClass().getSimpleName();
            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
        }
    }

}
