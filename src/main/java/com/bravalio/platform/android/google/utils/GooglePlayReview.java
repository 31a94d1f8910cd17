/*
 * Asks Google Play for its in-app review flow and shows it over the given activity; when that
 * request fails, opens the app's store page through a market link instead, and only logs if no app
 * can handle that link.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.utils.XinydUtils;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

/**
 * Google Play's in-app review. Where Play cannot give the review flow, the game's store page is
 * opened instead, where the player can rate it.
 */
public class GooglePlayReview {

    public static void launchGoogleReview(final Activity activity) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        // The request runs asynchronously, and the listener receives either the review info needed
        // to launch the flow or the failure.
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Task<Void> flow = manager.launchReviewFlow(activity, task.getResult());
                // Play completes this task whether or not the review card was shown or the player
                // rated, so only a log line follows.
                flow.addOnCompleteListener(done -> XinydUtils.logD("google review flow finished"));
            } else {
                XinydUtils.logE("google review unavailable: " + task.getException());
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    XinydUtils.logE("no app can open the store page: " + e);
                }
            }
        });
    }
}
