/*
 * View contract: receives its presenter and toggles a loading indicator.
 */
package com.calvonex.smart.nhbwg.m.base

interface BaseView<P> {
    fun setPresenter(presenter: P)
    fun setLoadingIndicator(active: Boolean)
}
