/*
 * Marker type with no members, implemented by presenters.
 */
package com.calvonex.smart.nhbwg.m.base

interface BasePresenter
