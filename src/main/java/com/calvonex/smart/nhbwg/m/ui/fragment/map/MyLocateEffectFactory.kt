/*
 * Supplies the tile view's marker locate effect as a MyLocateEffect built with 600 and 30.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import com.calvonex.frame.tileview.effect.MarkerLocatedEffect
import com.calvonex.frame.tileview.effect.locate.MarkerLocateFactory

class MyLocateEffectFactory : MarkerLocateFactory {
    override fun getLocateEffect(): MarkerLocatedEffect {
        return MyLocateEffect(600, 30)
    }
}
