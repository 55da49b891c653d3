/*
 * Completion callback for a Play Core review-info request. When the task succeeded, it passes the
 * resulting ReviewInfo and the stored activity to ReviewManager.launchReviewFlow; a failed task is
 * dropped without any message.
 */
package listener;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Receives the answer to a review request and, when it succeeded, shows the review flow over the
 * activity.
 */
public class InAppReviewListener implements OnCompleteListener<ReviewInfo> {
    public final Activity activity;
    public final ReviewManager manager;

    public InAppReviewListener(Activity activity, ReviewManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // getResult is read only after isSuccessful, because on a failed task it throws instead of
        // returning a ReviewInfo.
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, task.getResult());
        }
    }
}
