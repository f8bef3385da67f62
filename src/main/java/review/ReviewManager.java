/*
 * Wraps the Play Core review API behind a lazily created singleton. requestReview first asks Play
 * for a review request, then launches the flow with it on success. Every ending calls finish,
 * which runs onDone when one was given. Neither listener runs before requestReview returns.
 */
package review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Google Play's in-app review. The flow runs in the background and never holds up the caller:
 * onDone (when given) runs once the flow has ended or failed, e.g. without the Play Store.
 */
public class ReviewManager {

    private static volatile ReviewManager instance;

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to threads that skip it.
     */
    public static ReviewManager getInstance() {
        if (instance == null) {
            synchronized (ReviewManager.class) {
                if (instance == null) {
                    instance = new ReviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * source tells where the review was asked for (1 start, 2 download).
     */
    public void launchReview(Activity activity, int source, Runnable onDone) {
        requestReview(activity, source, onDone);
    }

    /**
     * Returns true: the flow has started, and the caller goes on in onDone.
     */
    public boolean requestReview(Activity activity, int source, Runnable onDone) {
        // A new Play manager is made for each call, from the activity passed in.
        com.google.android.play.core.review.ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                manager.launchReviewFlow(activity, request.getResult())
                        .addOnCompleteListener(flow -> finish(onDone));
            } else {
                finish(onDone);
            }
        });
        // Returned before either listener runs, so it is true even when the request fails later.
        return true;
    }

    private static void finish(Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
