// Stand-in for the maker's tile-map library (com.calvonex.frame.tileview), written from this app's calls.
package com.calvonex.frame.tileview.effect.locate;

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect;

public interface MarkerLocateFactory {
    MarkerLocatedEffect getLocateEffect();
}
