/*
 * Hosts the main screen, which swaps a chat tab and a status tab in one fragment container.
 * onCreate starts the ad SDKs and counts app opens. It sends first-time users to WelcomeActivity
 * and prunes uninstalled packages from the APPS table. It also acts on the "from" extra of
 * notification intents, schedules an hourly ServiceCheckReceiver alarm and shows a one-time
 * disclaimer. The chosen tab is shared through the CurrentItem preference: click handlers, intent
 * handling and permission results write it, and switchTab reads it. onResume uses the open count
 * for a rate dialog.
 */
package com.quavoza.chatbin.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ErrorContext;

import app.ads.AudienceNetworkState;
import app.ads.MoPubBannerEvents;
import app.ads.MoPubBannerListener;
import app.ads.MoPubInitializer;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.chat.ui2.ChatTabFragment;
import app.chat.ui2.GalleryFragment;
import app.chat.ui2.RateDialogFragment;
import dialog.CancelClickListener;
import dialog.DisclaimerOkListener;
import dialog.PermissionDialogListener;
import dialog.RestartServiceListener;
import app.logging.ExceptionLogger;
import app.notify.MediaScanHelper;
import app.notify.NotificationHelper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.serviceHelper.ServiceCheckReceiver;

import java.util.Calendar;
import java.util.List;

/**
 * Implements MoPubBannerListener so that banner callbacks reach this activity.
 */
public class MainActivity extends AppCompatActivity implements MoPubBannerListener {
    /**
     * Tab name last read by switchTab, "chat" or "status", mirroring the CurrentItem preference.
     */
    public String currentItem = "chat";
    /**
     * Static so that openPlayStore can borrow its view's context. It is null until onCreate has
     * run, and it is created with empty text without being shown here.
     */
    public static Snackbar activeSnackbar = null;
    public ImageView chatTabIcon;
    public ImageView statusTabIcon;
    public LinearLayout chatTab;
    public LinearLayout statusTab;
    public FragmentManager fragmentManager;
    public ErrorContext logger;
    public NotificationHelper notificationHelper;
    public MediaScanHelper mediaScanHelper;

    public ChatPrefs preferences;
    public ChatDatabase appDatabase;

    /**
     * Written to the CurrentApp preference on every launch after the first.
     */
    public String targetPackage = "com.whatsapp";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that inflated views use
        // it.
        setTheme(R.style.ChatBinTheme);
        super.onCreate(savedInstanceState);

        // Initialisation starts only when neither AudienceNetworkState's flag nor the SDK reports
        // it done, so a repeated onCreate doesn't start it again.
        AudienceNetworkState.appContext = this;
        if (!AudienceNetworkState.initialized &&
                !AudienceNetworkAds.isInitialized(this)) {

            AudienceNetworkAds.buildInitSettings(this)
                    .withInitListener(new AudienceNetworkState.AudienceNetworkInitListener())
                    .initialize();
        }
        // One shared MoPubInitializer is created on the first onCreate and reused afterwards.
        if (MoPubInitializer.instance == null) {
            MoPubInitializer.instance = new MoPubInitializer(this);
        }

        setContentView(R.layout.activity_main);
        View contentView = getWindow().getDecorView().getRootView();

        activeSnackbar = Snackbar.make(contentView, "", Snackbar.LENGTH_INDEFINITE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

        chatTabIcon = findViewById(R.id.chat_tab_icon);
        statusTabIcon = findViewById(R.id.status_tab_icon);
        chatTab = findViewById(R.id.chat_tab);
        statusTab = findViewById(R.id.status_tab);

        mediaScanHelper = new MediaScanHelper(this);

        logger = new ErrorContext(this);
        notificationHelper = new NotificationHelper(this);

        preferences = new ChatPrefs(this);
        appDatabase = new ChatDatabase(this);
        preferences.setFromActivity(false);
        // Counts launches, one per onCreate: a stored 5 becomes 6. onResume reads this count to
        // decide on the rate dialog.
        int appOpened = preferences.prefs.getInt("AppOpened",0);
        preferences.editor.putInt("AppOpened", ++appOpened);
        preferences.editor.commit();

        preferences.editor.putBoolean("IsLaunched", true);
        preferences.editor.commit();

        // Defaults to true, so a fresh install goes to WelcomeActivity and this activity finishes.
        // finish is also called after the try, so the activity ends even if starting the welcome
        // screen throws.
        if (preferences.prefs.getBoolean("IsFirstTimeLaunch", true)) {
            try{
                Intent i = new Intent(this, WelcomeActivity.class);
                startActivity(i);
                finish();
            }catch (Exception ex){
                int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
                ExceptionLogger.logException(ex, new StringBuilder().append(this.getClass().getSimpleName())
                        .append(":: Line no.").append(lineNum).append("::"), logger);
            }
            finish();
        } else {
            preferences.editor.putString("CurrentApp", targetPackage);
            preferences.editor.commit();

            appDatabase.getMonitoredPackageList();

            StringBuilder sb = new StringBuilder();
            PackageManager pm = getPackageManager();
            List<PackageInfo> packList = pm.getInstalledPackages(0);
            for (int i=0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                // A clear FLAG_SYSTEM bit marks a package that isn't a system app.
                if (  (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    String appName = packInfo.applicationInfo.packageName;
                    sb.append(appName + "@");
                }
            }
            String installedApps = "@" + sb.toString();

            // Drop monitored apps that are no longer installed
            appDatabase.database = appDatabase.getReadableDatabase();
            String query = "SELECT PACKAGE_NAME FROM APPS WHERE MONITOR= 1";
            // Each monitored package whose name is absent from installedApps is deleted from APPS.
            // With no user apps listed, installedApps is "@" and every monitored row is removed.
            Cursor cursor = appDatabase.database.rawQuery(query, null);

            while(cursor.moveToNext()) {
                String pkgname = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                if(pkgname!=null){
                    if(!installedApps.contains("@"+pkgname+"@")) {
                        // Deletes go through a separate writable handle, opened and closed for
                        // each removed package while the read cursor stays open.
                        SQLiteDatabase db = appDatabase.getWritableDatabase();
                        db.delete("APPS", "PACKAGE_NAME = ?", new String[] { pkgname });
                        db.close();
                    }
                }

            }
            cursor.close();
            appDatabase.database.close();

            // Set when the intent names a tab; switchTab then picks the fragment instead of the
            // default chat fragment.
            boolean fromChatScreen = false;

            try{

                Bundle bundle = getIntent().getExtras();
                if(bundle!=null){
                    try{
                        String from = bundle.getString("from");
                        if(from!= null){
                            NotificationManager notificationManager =
                                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // Opens ChatScreen for the sender in the notification's title extra,
                            // passing its group flag along.
                            if("del_chat".equals(from))
                            {
                                String senderName = bundle.getString("title");
                                boolean groupFlag = bundle.getBoolean("groupFlag");
                                Intent intent = new Intent(this,ChatScreen.class);
                                intent.putExtra("senderName", senderName);
                                intent.putExtra("groupFlag", groupFlag);
                                startActivity(intent);
                            }
                            else if("service".equals(from)){
                                notificationManager.cancel(420);

                                AlertDialog.Builder alertChoice= new AlertDialog.Builder(this, R.style.MyDialogTheme);

                                alertChoice.setTitle("This is certainly not us!");
                                alertChoice.setMessage("Battery optimisation has stopped Notification access for Chat bin");

                                alertChoice.setPositiveButton("Restart service", new RestartServiceListener(this));

                                // The dialog is shown only while the activity isn't finishing,
                                // since a dialog needs a live window.
                                if ((this.isFinishing())== false)
                                {
                                    alertChoice.show();
                                }

                                notificationManager.cancel(444);
                            }
                            else if("chat".equals(from) )
                            {
                                // The chat and status extras store the tab in CurrentItem, clear
                                // their notification and set fromChatScreen so that switchTab
                                // opens that tab below.
                                preferences.editor.putString("CurrentItem", "chat");
                                preferences.editor.commit();
                                notificationManager.cancel(420);
                                fromChatScreen = true;
                            }
                            else if("status".equals(from) )
                            {
                                preferences.editor.putString("CurrentItem", "status");
                                preferences.editor.commit();
                                notificationManager.cancel(432);
                                fromChatScreen = true;
                            }
                        }
                    }catch (Exception ex){
                        int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
                        // An error in extras handling is logged, and the rest of setup still runs.
                        logger.log(this.getClass().getSimpleName() + ":: Line no."+ lineNum + "::" + ex.toString());
                    }
                }

                //on chat list and status tab click
                chatTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat tab needs no permission, so the choice is saved and shown at
                        // once.
                        preferences.editor.putString("CurrentItem", "chat");
                        preferences.editor.commit();
                        switchTab();
                    }
                });
                statusTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preferences.editor.putString("CurrentItem", "status");
                        preferences.editor.commit();
                        // Below Android M, storage permission is granted at install, so the status
                        // tab opens directly in that case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean storage = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED;
                            if(!storage){
                                // storageResult goes to PermissionDialogListener. It stays "NG" by
                                // default and becomes "DG" when the user has declined before
                                // (rationale flag set or StorageAsked recorded). It becomes "GG"
                                // if the permission is granted. Only "DG" adds the settings
                                // message to the dialog.
                                String storageResult = "NG";
                                String content = "";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        storageResult = "GG";
                                    }else if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            || preferences.prefs.getBoolean("StorageAsked", false)){
                                        storageResult = "DG";
                                        content = "You have denied the permission for the first time, please click 'Ok' to go to application settings and provide storage permission from there";
                                    }
                                }

                                AlertDialog.Builder alert1= new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);


                                alert1.setTitle("Provide permissions for accessing media and statuses");
                                if ("DG".equals(storageResult)){
                                    alert1.setMessage(content);
                                }

                                alert1.setNegativeButton("cancel",  new CancelClickListener(MainActivity.this));
                                // Ok hands this activity and storageResult to
                                // PermissionDialogListener; Cancel goes to CancelClickListener.
                                alert1.setPositiveButton("Ok", new PermissionDialogListener(MainActivity.this,storageResult ));


                                if ((MainActivity.this.isFinishing())== false)
                                {
                                    alert1.show();
                                }
                            } else{
                                switchTab();
                            }

                        } else{
                            switchTab();
                        }
                    }
                });

                // startScan runs on every launch after the first; scanMedia below runs on Android
                // M and later only with storage access.
                mediaScanHelper.startScan();
                Calendar cal = Calendar.getInstance();
                // Seconds are zeroed, so the first trigger falls at or before now and fires
                // promptly. After that, INTERVAL_HOUR makes the alarm fire hourly.
                cal.set(Calendar.SECOND, 0);

                PendingIntent pendingIntent=null;
                // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
                // launch. setRepeating with an already scheduled PendingIntent replaces that
                // alarm, so launches don't stack alarms.
                pendingIntent = PendingIntent.getBroadcast(this,0, new Intent(this, ServiceCheckReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // RTC_WAKEUP wakes the device for each hourly ServiceCheckReceiver broadcast.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if(storage)
                    {
                        mediaScanHelper.scanMedia();
                    }
                }else{
                    mediaScanHelper.scanMedia();
                }

                if(!fromChatScreen){
                    //on activity launch
                    if (savedInstanceState == null) {
                        fragmentManager = getSupportFragmentManager();
                        ChatTabFragment chatItem = new ChatTabFragment();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, chatItem);
                        transaction.commit();

                    }
                }else{
                    // Opens the tab that the intent handling above stored in CurrentItem.
                    switchTab();
                }

                // Shown once: the flag is cleared right after show, so later launches skip the
                // dialog.
                if(preferences.prefs.getBoolean("ShouldShowDisclaimer", true) ){
                    AlertDialog.Builder alert2 = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);

                    alert2.setTitle( "Need Your attention!!");

                    alert2.setMessage("Chat bin purely works on notification service and Battery optimization tries to kill the inactive services. \n" +
                            "If messages are not being updated, Please try to restart notification service 2-3 times \n" +
                            "\n" +
                            "Go to Chat Bin settings -> Notification access -> turn off and on it for the Chat Bin again.\n");

                    alert2.setPositiveButton("okay", new DisclaimerOkListener(this));

                    alert2.show();

                    preferences.editor.putBoolean("ShouldShowDisclaimer", false);
                    preferences.editor.commit();
                }

                notificationHelper.cancelNotification();

            }catch(Exception ex){
                int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
                ExceptionLogger.logException(ex, new StringBuilder().append(this.getClass().getSimpleName())
                        .append(":: Line no.").append(lineNum).append("::"), logger);
            }
        }
    }

    /**
     * With a grant, codes 420 and 421 both store "status" and open that tab. 421 then shows a
     * success toast, while 420 and any other code return silently. An empty or denied result shows
     * "No permission for Storage" for any code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message = "No permission for Storage";
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch (requestCode) {
                case 420:
                {
                    preferences.editor.putString("CurrentItem","status");
                    preferences.editor.commit();
                    switchTab();
                }
                return;
                case 421:
                {
                    preferences.editor.putString("CurrentItem","status");
                    preferences.editor.commit();
                    switchTab();
                    message = "You can access status tab now ";
                }
                break;
                default:
                    return;
            }
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onResume() {
        super.onResume();
        try{
            // Runs only while the FromActivity preference is true and clears it below, so each
            // return is handled once.
            if(preferences.prefs.getBoolean("FromActivity", false)){
                int appOpened = preferences.prefs.getInt("AppOpened",0);
                // Counts 6 to 24 show the rate dialog once, guarded by ShowDailogFirst. Counts
                // above 25 show it once more, guarded by ShowDailogSecond. A count of 10 with
                // ShowDailogFirst still true shows the dialog and clears the flag.
                if(appOpened>5 && appOpened<25)
                {
                    boolean dialog1 = preferences.prefs.getBoolean("ShowDailogFirst",true);
                    if(dialog1){
                        preferences.editor.putBoolean("ShowDailogFirst",false);
                        preferences.editor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putString("senderName", "alex");
                        FragmentManager fm = getSupportFragmentManager();
                        RateDialogFragment rateDialogFragment = new RateDialogFragment();
                        rateDialogFragment.setArguments(bundle);
                        rateDialogFragment.show(fm, "Rate Fragment");
                    }
                }
                else if(appOpened>25){
                    boolean dialog1 = preferences.prefs.getBoolean("ShowDailogSecond",true);
                    if(dialog1){
                        preferences.editor.putBoolean("ShowDailogSecond",false);
                        preferences.editor.commit();
                        Bundle bundle = new Bundle();
                        bundle.putString("senderName", "alex");
                        FragmentManager fm = getSupportFragmentManager();
                        RateDialogFragment rateDialogFragment = new RateDialogFragment();
                        rateDialogFragment.setArguments(bundle);
                        rateDialogFragment.show(fm, "Rate Fragment");
                    }
                }
                preferences.setFromActivity( false);
                Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // Only the gallery fragment is rebuilt; the chat fragment is left as it is.
                if(currentFrag instanceof GalleryFragment){
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Reordering is switched off explicitly on Android O and later, so the detach
                    // runs as its own step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        transaction.setReorderingAllowed(false);
                    }
                    transaction.detach(currentFrag);
                    transaction.commit();
                    // A detach and an attach in one transaction cancel out: the attach goes in a
                    // second one, so the view is rebuilt.
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.attach(currentFrag);
                    transaction.commit();
                }
            }
        } catch(IllegalStateException e){
            // IllegalStateException, such as from a fragment commit after state was saved, is
            // logged like any other error.
            int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
            logger.log(this.getClass().getSimpleName() + ":: Line no."+ lineNum + "::" + e.toString());
        }

        catch(Exception ex){
            int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
            logger.log(this.getClass().getSimpleName() + ":: Line no."+ lineNum + "::" + ex.toString());
        }



    }

    /**
     * Opens the app's store listing. Being static, it takes its context from activeSnackbar's
     * view, so onCreate must have run first. FLAG_ACTIVITY_NEW_TASK lets it start from that
     * context, and the snackbar is dismissed afterwards.
     */
    public static void openPlayStore(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activeSnackbar.getView().getContext().startActivity(intent);
        activeSnackbar.dismiss();
    }

    /**
     * Reads CurrentItem, defaulting to "chat", and replaces the container with a new
     * ChatTabFragment or GalleryFragment. It then highlights the matching tab icon and dims the
     * other. Any other stored value changes nothing, so callers store CurrentItem before calling.
     */
    public final void switchTab(){
        try{
            currentItem = preferences.prefs.getString("CurrentItem", "chat");
            Drawable icon;
            if("chat".equals(currentItem)){
                fragmentManager = getSupportFragmentManager();
                ChatTabFragment chatTab  = new ChatTabFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, chatTab);
                transaction.commit();

                icon = getResources().getDrawable(R.drawable.ic_chat_clicked);
                chatTabIcon.setImageDrawable(icon);

                icon = getResources().getDrawable(R.drawable.ic_status);
                statusTabIcon.setImageDrawable(icon);
            }
            else if("status".equals(currentItem)) {
                fragmentManager = getSupportFragmentManager();
                GalleryFragment galleryTab = new GalleryFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, galleryTab);
                transaction.commit();

                icon = getResources().getDrawable(R.drawable.ic_status_clicked);
                statusTabIcon.setImageDrawable(icon);

                icon = getResources().getDrawable(R.drawable.ic_chat);
                chatTabIcon.setImageDrawable(icon);

            }
        } catch(Exception ex){
            int lineNum= Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(ex, new StringBuilder().append(this.getClass().getSimpleName())
                    .append(":: Line no.").append(lineNum).append("::"), logger);
        }


    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        // Each banner callback passes this activity and its arguments to the matching
        // MoPubBannerEvents method.
        MoPubBannerEvents.onBannerLoaded(this, banner);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        MoPubBannerEvents.onBannerFailed(this, banner, errorCode);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        MoPubBannerEvents.onBannerClicked(this, banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        MoPubBannerEvents.onBannerExpanded(this, banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        MoPubBannerEvents.onBannerCollapsed(this, banner);
    }

}
