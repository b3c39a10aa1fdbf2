// Stand-in for RatingView (com.github.ornolfr.ratingview), written from this app's calls: a 5-star RatingBar with step 1.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class RatingView extends RatingBar {

    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }

    private float lastRating;

    public RatingView(Context context) { this(context, null); }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
    }

    public void setOnRatingChangedListener(final OnRatingChangedListener listener) {
        lastRating = getRating();
        setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            float old = lastRating;
            lastRating = rating;
            listener.onRatingChange(old, rating);
        });
    }
}
