/*
 * Stand-in for the sliding menu library's SlidingFragmentActivity; the library is served by no
 * registry here. A SherlockFragmentActivity, so the action bar stays as it is.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the subclass goes on, so it answers while the menus inflate
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Lays the menu over the content as its child; the library instead attaches the menu to
        // the window behind the content.
        super.onPostCreate(savedInstanceState);
        // Laid over the content view that the subclass has set by now
        ((ViewGroup) findViewById(android.R.id.content)).addView(slidingMenu,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(layoutResId);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
