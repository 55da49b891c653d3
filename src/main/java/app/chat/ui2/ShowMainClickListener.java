/*
 * Stateless click handler, reached through its shared instance, that forwards each click to
 * MainActivity.openPlayStore.
 */
package app.chat.ui2;

import android.view.View;

import com.quavoza.chatbin.activity.MainActivity;

public final class ShowMainClickListener implements View.OnClickListener {
    public static final ShowMainClickListener instance = new ShowMainClickListener();

    @Override
    public final void onClick(View v) {
        MainActivity.openPlayStore();
    }
}
