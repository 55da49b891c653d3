package app.chat.ui2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ErrorContext;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.changelog.ChangeLogDialog;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.changelog.PhoneContacts;
import app.chat.model.AppInfo;
import app.chat.model.ChatItem;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.ChatListAdapter2;
import app.chat.ui.IconListAdapter;
import app.logging.ExceptionLogger;

/**
 * The chat tab: a row of app icons (com.whatsapp, the monitored apps and an "add" cell) above the
 * stored chats of the current app, which is kept in the "CurrentApp" preference.
 */
public class ChatTabFragment extends Fragment implements ChatListAdapter.ChatClickListener {

    public View rootView;
    public ChatPrefs prefs;
    public ChatDatabase database;
    public ErrorContext logger;
    /**
     * The cells of the icon row, in row order: IconTouchListener indexes this list by position.
     */
    public ArrayList<AppInfo> appItems;
    public String currentPackage;
    public FloatingActionButton redirectFab;
    public FrameLayout muteFrame;
    public TextView markReadView;
    /**
     * The sender whose avatar was tapped, kept while the permissions are requested.
     */
    public String pendingSenderName;

    private static final int CHAT_PERMISSIONS_REQUEST = 1;

    private ListView chatListView;
    private IconClickHandler iconClickHandler;
    private IconListAdapter.IconTouchListener iconTouchListener;

    // "updateChat" is sent when chats are stored or deleted: the list and the icon badges reload.
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadChatsForPackage(currentPackage, false);
                setupIconRecycler(rootView);
            } catch (Exception e) {
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ExceptionLogger.logException(e, new StringBuilder().append(ChatTabFragment.this.getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
            }
        }
    };

    // "unread" carries "pack" and "show": the mark-read view follows it for the current app only.
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentPackage != null && currentPackage.equals(intent.getStringExtra("pack"))) {
                    if (intent.getBooleanExtra("show", false)) {
                        markReadView.setVisibility(View.VISIBLE);
                        markReadView.setOnClickListener(new RefreshClickListener(iconClickHandler));
                    } else {
                        markReadView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ExceptionLogger.logException(e, new StringBuilder().append(ChatTabFragment.this.getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new ChatPrefs(getActivity());
        database = new ChatDatabase(getActivity());
        logger = new ErrorContext(getActivity());
        getActivity().setTitle(R.string.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_tab_chat, container, false);
        redirectFab = rootView.findViewById(R.id.redirect_fab);
        muteFrame = rootView.findViewById(R.id.mute_frame);
        markReadView = rootView.findViewById(R.id.mark_read);
        chatListView = rootView.findViewById(R.id.chat_list);
        TextView deleteAllView = rootView.findViewById(R.id.delete_all);

        iconClickHandler = new IconClickHandler(this);
        // A new view needs its own touch listener, which setupIconRecycler adds once.
        iconTouchListener = null;
        currentPackage = prefs.getCurrentApp();

        // The same steps as choosing an app in the icon row, for the stored current app.
        try {
            setupIconRecycler(rootView);
            if ("com.whatsapp".equals(currentPackage)) {
                redirectFab.setVisibility(View.VISIBLE);
            } else {
                redirectFab.setVisibility(View.GONE);
            }
            if (prefs.isWorking()) {
                muteFrame.setVisibility(View.VISIBLE);
            } else {
                muteFrame.setVisibility(View.GONE);
            }
            if (database.getUnreadCount(currentPackage) > 0) {
                markReadView.setVisibility(View.VISIBLE);
                markReadView.setOnClickListener(new RefreshClickListener(iconClickHandler));
            } else {
                markReadView.setVisibility(View.GONE);
            }
            loadChatsForPackage(currentPackage, true);
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
        }

        redirectFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AddRedirectFragment redirectFragment = new AddRedirectFragment();
                    redirectFragment.show(getActivity().getSupportFragmentManager(), "AddRedirect Fragment");
                } catch (Exception e) {
                    int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ExceptionLogger.logException(e, new StringBuilder().append(ChatTabFragment.this.getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
                }
            }
        });

        // Deleting every chat of the current app asks first.
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                builder.setTitle("Delete all chats?");
                builder.setMessage("All stored chats of this app will be deleted.");
                builder.setPositiveButton("yes", new DeleteChatsClickListener(ChatTabFragment.this));
                builder.setNegativeButton("no", new DismissClickListener(ChatTabFragment.this));
                builder.show();
            }
        });

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("updateChat"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unreadReceiver, new IntentFilter("unread"));

        // ChangeLogDialog stores IsOpening true when it is dismissed, so it shows once. The
        // notifications hint waits for a later opening and shows until its box is ticked.
        if (!prefs.prefs.getBoolean("IsOpening", false)) {
            new ChangeLogDialog(getActivity()).showChangeLog();
        } else if (prefs.prefs.getBoolean("Notidailog", true)) {
            CheckBox dontShowBox = new CheckBox(getActivity());
            dontShowBox.setText("Don't show again");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            builder.setTitle("Keep notifications on");
            builder.setMessage("Messages are saved from their notifications only. Please keep notifications on for WhatsApp and the apps you monitor.");
            builder.setView(dontShowBox);
            builder.setPositiveButton("okay", new DontShowAgainClickListener(this, dontShowBox));
            builder.show();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unreadReceiver);
        super.onDestroyView();
    }

    /**
     * Rebuilds appItems and the icon row in view: com.whatsapp first, then the monitored apps,
     * each with its unread count, then the "add" cell, which is the one not installed.
     */
    public void setupIconRecycler(View view) {
        try {
            RecyclerView iconRecycler = view.findViewById(R.id.icon_recycler);
            PackageManager pm = getActivity().getPackageManager();

            ArrayList<String> packages = new ArrayList<String>();
            packages.add("com.whatsapp");
            for (String packageName : database.getMonitoredPackageList()) {
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                }
            }

            appItems = new ArrayList<AppInfo>();
            for (String packageName : packages) {
                Drawable icon;
                try {
                    icon = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = pm.getDefaultActivityIcon();
                }
                appItems.add(new AppInfo(null, packageName, icon, true, database.getUnreadCount(packageName), false));
            }
            appItems.add(new AppInfo(null, null, null, false, 0, false));

            iconRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            iconRecycler.setAdapter(new IconListAdapter(getActivity(), appItems));
            if (iconTouchListener == null) {
                iconTouchListener = new IconListAdapter.IconTouchListener(getActivity(), iconRecycler, iconClickHandler);
                iconRecycler.addOnItemTouchListener(iconTouchListener);
            }
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
        }
    }

    /**
     * Lists the senders of packageName, the latest first: com.whatsapp through ChatListAdapter
     * (with unread counts and stored avatars), any other app through ChatListAdapter2. With
     * fromTop false the list keeps its scroll position, as after a refresh of the same app.
     */
    public void loadChatsForPackage(String packageName, boolean fromTop) {
        try {
            int position = chatListView.getFirstVisiblePosition();
            if ("com.whatsapp".equals(packageName)) {
                ArrayList<String> names = new ArrayList<String>();
                HashMap<String, byte[]> avatars = new HashMap<String, byte[]>();
                database.database = database.getReadableDatabase();
                Cursor cursor = database.database.rawQuery("SELECT ORIGINAL_NAME FROM W_CHAT_RECORD GROUP BY ORIGINAL_NAME ORDER BY MAX(ID) DESC", null);
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
                cursor.close();
                cursor = database.database.rawQuery("SELECT ORIGINAL_NAME, AVATAR FROM SENDER_RECORD WHERE AVATAR IS NOT NULL", null);
                while (cursor.moveToNext()) {
                    avatars.put(cursor.getString(0), cursor.getBlob(1));
                }
                cursor.close();
                database.database.close();

                // The counts are read after the handle above is closed, since each closes its own.
                ArrayList<ChatItem> chats = new ArrayList<ChatItem>();
                for (String name : names) {
                    chats.add(new ChatItem(name, database.getUnreadCountForSender(name, packageName)));
                }
                ChatListAdapter adapter = new ChatListAdapter(getActivity(), chats, avatars);
                adapter.listener = this;
                chatListView.setAdapter(adapter);
            } else {
                ArrayList<String> names = new ArrayList<String>();
                database.database = database.getReadableDatabase();
                Cursor cursor = database.database.rawQuery("SELECT ORIGINAL_NAME FROM O_CHAT_RECORD WHERE PACKAGE_NAME = ? GROUP BY ORIGINAL_NAME ORDER BY MAX(ID) DESC", new String[]{packageName});
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(0));
                }
                cursor.close();
                database.database.close();
                chatListView.setAdapter(new ChatListAdapter2(getActivity(), names, null, packageName));
            }
            if (!fromTop) {
                chatListView.setSelection(position);
            }
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
        }
    }

    /**
     * Asks for READ_CONTACTS and CALL_PHONE where not yet granted; with both held the picker
     * opens at once. The result comes to onRequestPermissionsResult, which uses pendingSenderName.
     */
    public void requestChatPermissions(String senderName) {
        ArrayList<String> denied = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            denied.add(Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            denied.add(Manifest.permission.CALL_PHONE);
        }
        if (denied.size() > 0) {
            requestPermissions(denied.toArray(new String[denied.size()]), CHAT_PERMISSIONS_REQUEST);
        } else {
            showPhonePicker(senderName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CHAT_PERMISSIONS_REQUEST) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                showPhonePicker(pendingSenderName);
            } else {
                Toast.makeText(getActivity(), "No permission for Contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens PopUpFragment with the sender's name, stored avatar and the numbers of the contacts
     * of that name.
     */
    public void showPhonePicker(String senderName) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            ArrayList<String> phoneList = new PhoneContacts().findPhoneNumbers(resolver, contacts, senderName);

            byte[] image = null;
            database.database = database.getReadableDatabase();
            Cursor cursor = database.database.rawQuery("SELECT AVATAR FROM SENDER_RECORD WHERE ORIGINAL_NAME = ?", new String[]{senderName});
            if (cursor.moveToFirst()) {
                image = cursor.getBlob(0);
            }
            cursor.close();
            database.database.close();

            Bundle bundle = new Bundle();
            bundle.putString("senderName", senderName);
            bundle.putByteArray("image", image);
            bundle.putStringArrayList("phoneList", phoneList);
            PopUpFragment popUpFragment = new PopUpFragment();
            popUpFragment.setArguments(bundle);
            popUpFragment.show(getActivity().getSupportFragmentManager(), "PopUp Fragment");
        } catch (Exception e) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ExceptionLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNo).append("::"), logger);
        }
    }

    /**
     * The icon row's selection listener: IconTouchListener and RefreshClickListener reach the tab
     * through it.
     */
    public static class IconClickHandler implements IconListAdapter.SelectionListener {
        public final ChatTabFragment fragment;

        public IconClickHandler(ChatTabFragment fragment) {
            this.fragment = fragment;
        }
    }
}
