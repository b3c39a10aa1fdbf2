// Stand-in for the maker's tile-map library (com.calvonex.frame.tileview), written from this app's calls.
package com.calvonex.frame.tileview.effect;

import android.view.View;

/** Highlight of a located marker; HDTileView stops it with markerView.clearAnimation(), so use startAnimation. */
public abstract class MarkerLocatedEffect {
    public abstract void onLocated(View markerView);
}
