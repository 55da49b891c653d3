/*
 * Shows the stored message history for one sender within one source package, with a banner ad
 * above it, and lets the user delete that history. onCreate reads the "senderName" and "pack"
 * extras, falls back to the package held in ChatPrefs, and loads rows from ChatDatabase into a
 * MessageAdapter. senderName and packageName are kept in fields because onOptionsItemSelected
 * reuses them as the delete keys; if onCreate never set them, the delete item does nothing. After
 * a delete, an "updateChat" local broadcast is sent and the screen closes. Banner callbacks are
 * forwarded unchanged to MoPubBannerEvents.
 */
package com.quavoza.chatbin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.ui.MessageAdapter;
import app.ads.MoPubBannerEvents;
import app.ads.MoPubBannerListener;
import app.ads.NativeBannerAdLoader;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.logging.ExceptionLogger;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import app.chat.model.ChatMessage;
import model.ChatMessage2;

import java.util.ArrayList;

public class OtherChatActivity extends AppCompatActivity implements MoPubBannerListener{

    /**
     * Replaced by the database result in onCreate; the size check there also accepts a null
     * result.
     */
    public ArrayList<ChatMessage2> chatHistory;
    public ListView chatList;
    public MessageAdapter chatAdapter;
    public ChatDatabase chatDb;
    public RelativeLayout adContainer;
    public MoPubView adView;
    public NativeBannerAdLoader adManager;
    public ChatPrefs prefs;
    public ErrorContext errorLogger;
    /**
     * Set from the intent in onCreate and reused as one of the two keys of the delete in
     * onOptionsItemSelected.
     */
    public String senderName = null;
    public String packageName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_chat);
        prefs = new ChatPrefs(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        errorLogger = new ErrorContext(this);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        chatHistory = new ArrayList<>();
        chatDb = new ChatDatabase(this);
        chatList = findViewById(R.id.chatListView);
        adContainer = findViewById(R.id.native_banner_ad_container_chat);
        adView = findViewById(R.id.adview_chat);
        // The ad loader starts before the extras are read, so the banner loads even when there is
        // no sender and no history is shown.
        adManager = new NativeBannerAdLoader(this,adContainer,adView);
        LinearLayout nativeAdLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.native_banner_ad_unit,adContainer, false);
        adManager.loadAd(nativeAdLayout);
        try{
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                senderName = extras.getString("senderName");
                if (senderName != null ) {
                    //Chat history
                    chatAdapter = new MessageAdapter(getApplicationContext(), R.layout.single_message);
                    try {
                        packageName = extras.getString("pack");
                        // A missing "pack" extra falls back to the app currently stored in
                        // ChatPrefs, so the query is still scoped to one package.
                        if (packageName == null) {
                            packageName = prefs.getCurrentApp();
                        }
                        chatHistory = chatDb.getChatMessagesByPackage(senderName, packageName);
                        setTitle(senderName);
                        if (chatHistory != null && chatHistory.size() > 0) {
                            for (ChatMessage2 msg : chatHistory) {
                                // Each stored row is added in query order, wrapped as a
                                // ChatMessage built with false as its first argument, then its
                                // text and time.
                                chatAdapter.add(new ChatMessage(false, msg.message, msg.time));
                            }
                        } else {
                            Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter is attached even when no rows were found, giving an empty
                        // list alongside the toast.
                        chatList.setAdapter(chatAdapter);
                    }catch (Exception e){
                        // Failures while loading are logged here and do not stop the preference
                        // updates that follow.
                        int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        String tagClassName = this.getClass().getSimpleName();
                        errorLogger.log(tagClassName+":: Line no."+stacktraceLine+"::"+e.toString());
                    }
                    // These two preference writes run whenever a sender name was given, even if
                    // loading the history failed above.
                    prefs.setFromActivity(true);
                    prefs.incrementCount();

                }else {
                    Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();

                }
            }
        }catch(Exception e){
            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String tagClassName = this.getClass().getSimpleName();
            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.o_menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete_o) {
            try{
                if(senderName!=null && packageName!=null) {
                    chatDb.database = chatDb.getWritableDatabase();
                    // Removes every row of O_CHAT_RECORD whose ORIGINAL_NAME and PACKAGE_NAME both
                    // match this screen's keys, passing them as bound arguments.
                    chatDb.database.delete("O_CHAT_RECORD", "ORIGINAL_NAME = ? AND PACKAGE_NAME = ?", new String[]{senderName, packageName});
                    chatDb.database.close();
                    Toast.makeText(getApplicationContext(), "Your Chat history with " + senderName + " is being deleted", Toast.LENGTH_SHORT).show();
                    Intent upDateChatIntent = new Intent("updateChat");
                    // The broadcast carries the package from ChatPrefs, not packageName, so the
                    // receiver gets the currently selected app even when this screen was opened
                    // for another package through the "pack" extra.
                    upDateChatIntent.putExtra("pack", prefs.getCurrentApp());

                    LocalBroadcastManager.getInstance(this).sendBroadcast(upDateChatIntent);
                    finish();
                }
            }catch (Exception e){
                int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                String tagClassName = this.getClass().getSimpleName();
                ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
            }
            // The delete item is reported as handled even when a key is missing and nothing was
            // deleted.
            return true;
        }else if(id==android.R.id.home){
            // The toolbar's home arrow simply closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBannerLoaded(MoPubView banner) {

        MoPubBannerEvents.onBannerLoaded(this,banner);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        MoPubBannerEvents.onBannerFailed(this,banner,errorCode);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        MoPubBannerEvents.onBannerClicked(this,banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        MoPubBannerEvents.onBannerExpanded(this,banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        MoPubBannerEvents.onBannerCollapsed(this,banner);
    }
}
