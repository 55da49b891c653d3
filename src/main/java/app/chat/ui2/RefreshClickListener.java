/*
 * Click handler that marks the current app's chats read, reloads them, rebuilds the icon row and
 * hides the mark-read view. These are the same steps DeleteChatsClickListener runs after deleting.
 * The work is posted to the main looper, so it runs after the current click dispatch returns.
 */
package app.chat.ui2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class RefreshClickListener implements View.OnClickListener {
    public final ChatTabFragment.IconClickHandler holder;

    public RefreshClickListener(ChatTabFragment.IconClickHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.fragment.database.markPackageRead(holder.fragment.prefs.getCurrentApp());
                holder.fragment.loadChatsForPackage(holder.fragment.prefs.getCurrentApp(), false);
                holder.fragment.setupIconRecycler(holder.fragment.rootView);

                holder.fragment.markReadView.setVisibility(View.GONE);
            }
        });
    }
}
