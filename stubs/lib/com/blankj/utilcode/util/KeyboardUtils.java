// Stand-in for AndroidUtilCode (com.blankj.utilcode.util.KeyboardUtils), written from this app's calls.
package com.blankj.utilcode.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {}

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // The library's version only documents how to hide the keyboard on a blank-area tap (override dispatchTouchEvent); it does nothing itself.
    public static void clickBlankArea2HideSoftInput() {}
}
