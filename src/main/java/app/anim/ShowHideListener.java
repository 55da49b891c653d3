/*
 * Declares four callbacks for a floating action button animation that report start, end, cancel
 * and progress, each with the prefs, the button and a visibility flag.
 */
package app.anim;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.changelog.ChatPrefs;

public interface ShowHideListener {
    void onAnimationStart(ChatPrefs prefs, FloatingActionButton view, boolean visible);

    void onAnimationEnd(ChatPrefs prefs, FloatingActionButton view, boolean visible);

    void onAnimationCancel(ChatPrefs prefs, FloatingActionButton view, boolean visible);

    void onAnimationProgress(ChatPrefs prefs, FloatingActionButton view, boolean visible, int percent);
}
