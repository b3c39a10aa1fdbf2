/*
 * Detects the soft keyboard opening and closing by watching layout passes of an activity's root
 * view, and tells registered listeners. The constructor registers the helper with the view tree
 * observer, so every layout pass runs onGlobalLayout. That method compares the root view's height
 * with the visible window frame. isSoftKeyboardOpened holds the last known state, so listeners
 * hear only changes of state, not every layout pass.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.util.LinkedList

class SoftKeyboardStateHelper @JvmOverloads constructor(
        private val activityRootView: View,
        var isSoftKeyboardOpened: Boolean = false) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The threshold is in dp. With density 3 it becomes 300px, so smaller height differences are
     * ignored.
     */
    private val SOFT_KEYBOARD_HEIGHT_MIN_DP = 100

    var lastSoftKeyboardHeightInPx: Int = 0

    private val listeners: LinkedList<SoftKeyboardStateListener> = LinkedList()

    init {
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    override fun onGlobalLayout() {
        val r = Rect()
        //r will be populated with the coordinates of your view that area still visible.
        activityRootView.getWindowVisibleDisplayFrame(r)

        // This is the height hidden from the window: a 2000px root with a 1200px visible frame
        // gives 800px, reported as the keyboard height.
        val heightDiff = activityRootView.rootView.height - (r.bottom - r.top)

        // The threshold is in dp, so it is compared in pixels of this screen.
        val minHeightInPx = SOFT_KEYBOARD_HEIGHT_MIN_DP * activityRootView.resources.displayMetrics.density
        // 高度差超过阈值，就认为是键盘弹出了
        if (!isSoftKeyboardOpened && heightDiff > minHeightInPx) {
            isSoftKeyboardOpened = true
            notifyOnSoftKeyboardOpened(heightDiff)
        } else if (isSoftKeyboardOpened && heightDiff < minHeightInPx) {
            // A difference exactly equal to the threshold changes neither state.
            isSoftKeyboardOpened = false
            notifyOnSoftKeyboardClosed()
        }
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    fun removeSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.remove(listener)
    }

    private fun notifyOnSoftKeyboardOpened(keyboardHeightInPx: Int) {
        // This is set only on opening, so it keeps the last open height after the keyboard closes.
        this.lastSoftKeyboardHeightInPx = keyboardHeightInPx

        for (listener in listeners) {
            listener.onSoftKeyboardOpened(keyboardHeightInPx)
        }
    }

    private fun notifyOnSoftKeyboardClosed() {
        for (listener in listeners) {
            listener.onSoftKeyboardClosed()
        }
    }
}
