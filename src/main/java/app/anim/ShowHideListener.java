package app.anim;

/**
 * Receives the start, end, cancel and progress of a show or hide animation.
 */
public interface ShowHideListener {
    void onAnimationStart(PrefsHelper prefs, FabView view, boolean visible);

    void onAnimationEnd(PrefsHelper prefs, FabView view, boolean visible);

    void onAnimationCancel(PrefsHelper prefs, FabView view, boolean visible);

    void onAnimationProgress(PrefsHelper prefs, FabView view, boolean visible, int percent);
}
