package com.quavoza.chatbin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.MoPubBannerEvents;
import app.ads.MoPubBannerListener;
import app.ads.NativeBannerAdLoader;
import app.chat.ui.MessageAdapter;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.changelog.PhoneContacts;
import app.logging.ExceptionLogger;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import app.chat.model.ChatMessage;
import model.ChatMessage2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Shows the stored chat with one sender. From here the user can reply through WhatsApp, call the
 * sender, set a default number or delete the history. The screen also hosts a MoPub banner.
 */
public class ChatScreen extends AppCompatActivity implements MoPubBannerListener {

    public static final int DEFAULT_ID = 0;
    /**
     * When true the sender can't be replied to, and the input field is disabled in onCreate.
     */
    public boolean groupFlag = false;
    public String senderName = null;

    public ChatPrefs chatPrefs;
    public ListView chatListView;
    public ImageView sendButton;
    public EditText messageInput;
    public MessageAdapter adapter;
    public ArrayList<ChatMessage2> messages;
    public ChatDatabase database;
    /**
     * Shared timestamp format for exceptions written to the local database.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * for logging
     **/
    public ErrorContext reporter;
    public RelativeLayout bannerContainer;
    public MoPubView bannerView;
    public NativeBannerAdLoader bannerAdManager;
    public PhoneContacts contactFinder;

    public final void sendViaWhatsApp(String contactnum, String text) {
        try {
            contactnum = contactFinder.normalizeNumber(contactnum);
            if (contactnum.contains("+")) {
                contactnum = contactnum.replace("+", "");
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.putExtra("jid", contactnum + "@s.whatsapp.net"); //phone number without "+" prefix
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    /**
     * A number without '+' gets a dialing code in front. The code is found by matching the
     * locale's display country against "Country,Code" entries. Example: the entry "Canada,1" with
     * "5551234567" gives "15551234567". The split limit of 2 keeps any later commas in the code
     * part. When entries repeat, the last match wins. With no match the code stays "", so the
     * number is unchanged.
     */
    public final void sendReply(String contactnum) {
        String text = messageInput.getText().toString();
        if (!contactnum.contains("+")) {
            String strCountry = getResources().getConfiguration().locale.getDisplayCountry();
            if (strCountry != null) {
                String countryCode = "";
                for (String country : contactFinder.getCountryList()) {
                    if (country != "" && country.contains(",")) {
                        String data[] = country.split(",", 2);
                        if (data[0].trim().equalsIgnoreCase(strCountry)) {
                            countryCode = data[1].trim();
                        }
                    }
                }
                if (countryCode != null) {
                    contactnum = countryCode + contactnum;
                }
            }
        }
        try {
            // Empty text opens the chat. Otherwise the typed text is sent with it.
            if ("".equals(text)) {
                openWhatsAppChat(contactnum);
            } else {
                sendViaWhatsApp(contactnum, text);
            }
        } catch (Exception e) {
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        Toolbar chat_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(chat_toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

        messages = new ArrayList<ChatMessage2>();
        contactFinder = new PhoneContacts();
        database = new ChatDatabase(this);
        chatListView = findViewById(R.id.chatListView);
        messageInput = findViewById(R.id.message);
        sendButton = findViewById(R.id.send);
        chatPrefs = new ChatPrefs(this);

        /** error logging prerequisite**/
        reporter = new ErrorContext(this);
        bannerContainer = findViewById(R.id.native_banner_ad_container_chat);
        bannerView = findViewById(R.id.adview_chat);
        bannerAdManager = new NativeBannerAdLoader(ChatScreen.this, bannerContainer, bannerView);
        //creating a singlechild linearlayout view which will be used to add orignal ad view
        LinearLayout nativeAdContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.native_banner_ad_unit, bannerContainer, false);
        bannerAdManager.loadAd(nativeAdContainer);

        try {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // On API 23+ the click only asks for READ_CONTACTS. Request code 1 makes
                        // onRequestPermissionsResult call replyToContact.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(ChatScreen.this, Manifest.permission.READ_CONTACTS)) {
                                ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);//1 is request code
                            }
                        } else {
                            replyToContact();
                        }
                    } catch (Exception e) {
                    /*error logging code **/
                        Calendar calander = Calendar.getInstance();
                        System.out.println("issue => " + e.toString() + " Current time => " + calander.getTime());
                        database.insertException(e.toString(), dateFormat.format(calander.getTime()));
                    }
                }
            });
            adapter = new MessageAdapter(getApplicationContext(), R.layout.single_message);
            chatListView.setAdapter(adapter);

            // Get intent Extras
            Bundle bundle = this.getIntent().getExtras();

            if (bundle != null) {
                //check if its coming from the deleted notification
                String delFlag = bundle.getString("from");

                // Intents from the deleted-message notification carry the sender in "title" and
                // the notification id in "newNotiId". Other intents use "senderName". getInt gives
                // 0 when the key is missing.
                if (delFlag != null && "deleted_noti".equals(delFlag)) {
                    senderName = bundle.getString("title");
                    groupFlag = bundle.getBoolean("groupFlag");
                    if (senderName != null) {
                        //get messages from the chat databases
                        try {
                            messages = database.getChatMessages(senderName);
                        } catch (Exception e) {
                    /*error logging code **/
                            Calendar calander = Calendar.getInstance();
                            System.out.println("issue => " + e.toString() + " Current time => " + calander.getTime());
                            database.insertException(e.toString(), dateFormat.format(calander.getTime()));
                        }
                        getSupportActionBar().setTitle(senderName);
                        chatPrefs.setFromActivity(true);
                        chatPrefs.incrementCount();
                    } else {
                        Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
                    }
                    //cancel new on at a time notification
                    NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(bundle.getInt("newNotiId"));
                } else {
                    senderName = bundle.getString("senderName");
                    groupFlag = bundle.getBoolean("groupFlag");
                    if (senderName != null) {
                        //get messages from the chat databases
                        try {
                            messages = database.getChatMessages(senderName);
                        } catch (Exception e) {
                        /*error logging code **/
                            Calendar calander = Calendar.getInstance();
                            System.out.println("issue => " + e.toString() + " Current time => " + calander.getTime());
                            database.insertException(e.toString(), dateFormat.format(calander.getTime()));
                        }
                        getSupportActionBar().setTitle(senderName);
                        chatPrefs.setFromActivity(true);
                        chatPrefs.incrementCount();
                    } else {
                        Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (groupFlag) {
                messageInput.setEnabled(false);
                // Removing the key listener stops keyboard input as well as disabling the field.
                messageInput.setKeyListener(null);
                messageInput.setHint("This Contact can not be replied");
            }
            // messages is null or empty when nothing is stored or the lookup failed. Both cases
            // show the toast.
            if (messages != null && messages.size() > 0) {
                for (ChatMessage2 cm : messages) {
                    adapter.add(new ChatMessage(false, cm.message, cm.time));
                }
            } else {
                Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            /** error logging code**/
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_call:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestCallPermissions();
                    } else {
                        makeCall();
                    }
                } catch (Exception e) {
                    /**error logging code**/
                    final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder sb = new StringBuilder();
                    String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
                    ExceptionLogger.logException(e, sb.append(tag), reporter);
                }
                return true;
            case R.id.action_change_number:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ChatScreen.this, Manifest.permission.READ_CONTACTS)) {
                            ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                        }
                    } else {
                        showNumberPicker(loadContactNumbers(), "notreply");
                    }
                } catch (Exception e) {
                    /**error logging code**/
                    final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder sb = new StringBuilder();
                    String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
                    ExceptionLogger.logException(e, sb.append(tag), reporter);
                }
                return true;
            case R.id.action_delete:
                try {
                    // Rows in both tables are keyed by ORIGINAL_NAME, so both are cleared for this
                    // sender. The "updateChat" broadcast carries the current app so listeners can
                    // refresh, and then the screen closes. With no senderName nothing is deleted,
                    // but the item is still reported as handled.
                    if (senderName != null) {
                        database.db = database.getWritableDatabase();
                        database.db.delete("W_CHAT_RECORD", "ORIGINAL_NAME = ?", new String[]{senderName});
                        database.db.delete("SENDER_RECORD", "ORIGINAL_NAME = ?", new String[]{senderName});
                        database.db.close();
                        Toast.makeText(getApplicationContext(), "Your Chat history with " + senderName + " is being deleted", Toast.LENGTH_SHORT).show();

                        // broadcast "updateChat" for the current app
                        Intent intent = new Intent("updateChat");
                        intent.putExtra("pack", this.chatPrefs.getCurrentApp());
                        LocalBroadcastManager.getInstance(ChatScreen.this).sendBroadcast(intent);
                        ChatScreen.this.finish();
                        return true;
                    }

                } catch (Exception e) {
                    final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder sb = new StringBuilder();
                    String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
                    ExceptionLogger.logException(e, sb.append(tag), reporter);
                }
                return true;

            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //if message was already posted to whatsApp , should be reset
        if (chatPrefs.prefs.getBoolean("IsFromWhatsApp", false)) {
            chatPrefs.setFromWhatsApp(false);
            //after coming back from WhatsApp , text field should be emptied
            messageInput.getText().clear();
        }
    }

    @SuppressLint("MissingPermission")
    public final void replyToContact() {
        String destinationPhnNo;
        try {
            //check if there is a saved contact number
            if (senderName != null) {
                destinationPhnNo = database.getContactNumber(senderName);
            } else {
                destinationPhnNo = null;
            }

            if (destinationPhnNo == null) {
                //if not , then search from contacts list using senderName to obtain mobile numbers
                ArrayList<String> phnNumLst = loadContactNumbers();
                if (phnNumLst.size() > 1) {
                    //show picker
                    showNumberPicker(phnNumLst, "reply");
                } else if (phnNumLst.size() == 1) {
                    destinationPhnNo = phnNumLst.get(0);
                    if (!database.hasContact(senderName)) {
                        database.insertContact(senderName, destinationPhnNo);//if there is only one match
                    } else {
                        database.updateContactNumber(senderName, destinationPhnNo);//if there is only one match
                    }
                    chatPrefs.setFromWhatsApp(true);
                    sendReply(destinationPhnNo);
                } else {
                    //if sendername is not mobile number , the show toast
                    if (senderName.contains("+")) {
                        destinationPhnNo = senderName;
                        chatPrefs.setFromWhatsApp(true);
                        sendReply(destinationPhnNo);
                    } else {
                        Toast.makeText(getApplicationContext(), "This Contact can not be replied", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                //reply to destination Contact "destinationPhnNo"
                chatPrefs.setFromWhatsApp(true);
                sendReply(destinationPhnNo);
            }
        } catch (Exception e) {
             /** error logging code **/
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    /**
     * Reached only on API 23+, since checkSelfPermission needs it. Every permission not yet
     * granted is requested under code 420, and a grant for that code leads to makeCall. With
     * nothing to request, the call is placed at once.
     */
    public final void requestCallPermissions() {
        ArrayList<String> requestablePermissions = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();

        if (!hasContactPermission(denied, Manifest.permission.READ_CONTACTS)) {
            requestablePermissions.add("CON");
        }
        if (!hasContactPermission(denied, Manifest.permission.CALL_PHONE)) {
            requestablePermissions.add("CALL");
        }
        if (denied.size() > 0) {
            if (requestablePermissions.size() > 0) {
                requestPermissions(denied.toArray(new String[denied.size()]), 420);
            } else {
                requestPermissions(denied.toArray(new String[denied.size()]), 420);
            }
        } else {
            makeCall();
        }
    }

    /**
     * Queries all contacts. Matching against senderName happens in findPhoneNumbers.
     */
    public final ArrayList<String> loadContactNumbers() {
        ContentResolver cr = getContentResolver();
        Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<String> phnNumLst = contactFinder.findPhoneNumbers(cr, phones, senderName);
        return phnNumLst;
    }

    public final void openWhatsAppChat(String contactNo) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // Opens the chat through WhatsApp's click-to-chat link with no text.
            String url = "https://api.whatsapp.com/send?phone=" + contactNo;
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // resolveActivity returns null when nothing can handle the link, and then nothing
            // happens.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
             /**error logging code**/
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        MoPubBannerEvents.onBannerClicked(this, banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        MoPubBannerEvents.onBannerCollapsed(this, banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        MoPubBannerEvents.onBannerExpanded(this, banner);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        MoPubBannerEvents.onBannerFailed(this, banner, errorCode);
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        MoPubBannerEvents.onBannerLoaded(this, banner);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_bar, menu);
        // Both menu resources go into the same menu, so items from chat_bar and menu_chat all
        // appear.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                replyToContact();
            } else if (requestCode == 2) {
                showNumberPicker(loadContactNumbers(), "notreply");
            } else if (requestCode == 420) {
                makeCall();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No permission for Contacts", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the permission to denied whenever it is not granted. Returns false only when it is not
     * granted and no rationale should be shown.
     */
    public final boolean hasContactPermission(List<String> denied, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            denied.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Title wording depends on how many numbers were found. With an empty list the dialog has only
     * cancel. In "reply" mode the chosen number is also used to send, and any other mode only
     * stores it.
     */
    public final void showNumberPicker(final ArrayList<String> phnNumLst, String mode) {
        final String statement;
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this, R.style.MyDialogTheme);
        if (phnNumLst.size() > 1) {
            statement = "Default number for reply :-";
        } else if (phnNumLst.size() == 1) {
            statement = "We could only find one match";
        } else {
            statement = "We could not find any match";
        }
        builder.setTitle(statement);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChatScreen.this,
                android.R.layout.select_dialog_singlechoice);

        for (String num : phnNumLst) {
            arrayAdapter.add(num);
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String item = arrayAdapter.getItem(which);
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(
                                ChatScreen.this, R.style.MyDialogTheme);
                        builderInner.setMessage(item + " has been set as default whatsapp number for " + senderName);
                        builderInner.setTitle("Default number");
                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The default number is stored only when the user presses Ok on
                                // the confirmation.
                                if (!database.hasContact(senderName)) {
                                    database.insertContact(senderName, item);
                                } else {
                                    database.updateContactNumber(senderName, item);
                                }
                                if ("reply".equals(mode)) {
                                    chatPrefs.setFromWhatsApp(true);
                                    sendReply(item);
                                }
                                dialog.dismiss();
                            }
                        });
                        builderInner.show();
                    }
                });
        builder.show();
    }

    public final void showCallPicker(final ArrayList<String> phnNumLst) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatScreen.this, R.style.MyDialogTheme);
        builder.setTitle("Choose number to make call :-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ChatScreen.this,
                android.R.layout.select_dialog_singlechoice);

        for (String num : phnNumLst) {
            arrayAdapter.add(num);
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String item = arrayAdapter.getItem(which);
                        dialog.dismiss();
                        placeCall(item);
                    }
                });
        builder.show();
    }

    /**
     * ACTION_CALL needs CALL_PHONE granted, or startActivity throws a SecurityException.
     */
    public final void placeCall(String contact) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contact));
        startActivity(callIntent);
    }

    /**
     * Same lookup order as replyToContact, minus the saved number, and nothing is stored. Several
     * numbers open the call picker, which places the call itself, so this method returns early.
     */
    public final void makeCall() {
        String destinationPhnNo = null;
        try {
            ArrayList<String> phnNumLst = loadContactNumbers();
            if (phnNumLst.size() > 1) {
                //show picker
                showCallPicker(phnNumLst);
                return;
            } else if (phnNumLst.size() == 1) {
                destinationPhnNo = phnNumLst.get(0);
            } else {
                //if sendername is not mobile number , the show toast
                if (senderName.contains("+")) {
                    destinationPhnNo = senderName;
                } else {
                    Toast.makeText(getApplicationContext(), "This Contact can not be called", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            placeCall(destinationPhnNo);
        } catch (Exception e) {
            final int linenumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder sb = new StringBuilder();
            String tag = this.getClass().getSimpleName() + ":: Line no." + linenumber + "::";
            ExceptionLogger.logException(e, sb.append(tag), reporter);
        }
    }

}
