// Stand-in for Fragmentation 1.x SupportActivity (me.yokeyword.fragmentation), written from this app's calls.
package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitNowAllowingStateLoss();
    }

    /** Adds all fragments and hides all but the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) ft.hide(toFragments[i]);
        }
        ft.commitNowAllowingStateLoss();
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    /**
     * Given one fragment for both, this leaves it hidden, and a null hideFragment does not hide
     * the others; Fragmentation returns early, or hides every other fragment.
     */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        getSupportFragmentManager().beginTransaction()
                .show(showFragment)
                .hide(hideFragment)
                .commitNowAllowingStateLoss();
    }
}
