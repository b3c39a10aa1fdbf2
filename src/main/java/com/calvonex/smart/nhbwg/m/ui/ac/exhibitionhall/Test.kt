/*
 * Bare Activity that only calls the framework onCreate; it sets no layout and never assigns
 * mRecyclerView.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.RecyclerView

class Test : Activity() {

    private var mRecyclerView: RecyclerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


}
