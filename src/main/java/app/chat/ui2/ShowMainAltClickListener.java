/*
 * Stateless click handler, shared through instance, that sends every click to
 * MainActivity.openPlayStore.
 */
package app.chat.ui2;

import android.view.View;

import com.quavoza.chatbin.activity.MainActivity;

public final class ShowMainAltClickListener implements View.OnClickListener {
    public static final ShowMainAltClickListener instance = new ShowMainAltClickListener();

    @Override
    public final void onClick(View v) {
        MainActivity.openPlayStore();
    }
}
