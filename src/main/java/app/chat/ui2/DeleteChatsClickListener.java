/*
 * Confirm handler that deletes the stored chats for the app currently selected in prefs, then
 * refreshes the chat tab. For the fixed package it checks, two tables are emptied completely. For
 * any other app, only that app's rows in O_CHAT_RECORD are deleted, matched through a bound
 * parameter.
 */
package app.chat.ui2;

import android.content.DialogInterface;
import android.view.View;

import app.changelog.ChatDatabase;

public class DeleteChatsClickListener
        implements DialogInterface.OnClickListener {
    public final app.chat.ui2.ChatTabFragment fragment;

    public DeleteChatsClickListener(app.chat.ui2.ChatTabFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChatDatabase database = fragment.database;
        String currentApp = fragment.prefs.getCurrentApp();
        database.db = database.getWritableDatabase();
        if ("com.whatsapp".equals(currentApp)) {
            database.db.execSQL("delete from SENDER_RECORD");
            database.db.execSQL("delete from W_CHAT_RECORD");
        } else {
            database.db.execSQL("delete from O_CHAT_RECORD WHERE PACKAGE_NAME= ?", new Object[]{currentApp});
        }
        // Closed before the refresh steps below, which use database again.
        database.db.close();

        fragment.database.markPackageRead(fragment.prefs.getCurrentApp());
        fragment.loadChatsForPackage(fragment.prefs.getCurrentApp(), false);

        fragment.setupIconRecycler(fragment.rootView);
        fragment.markReadView.setVisibility(View.GONE);
    }
}
