/*
 * Stand-in for the sliding menu library's SlidingMenu; the library is served by no registry here.
 * Only the members the app calls: no sliding, shadow, fade or selector, the menus just show.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Laid over the activity's content. Holds a left menu and a right (secondary) one, at most one of
 * them showing; while neither shows, the whole view is gone and the content takes the touches.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT_RIGHT = 2;

    private final Activity activity;
    private int mode;
    private int behindOffset;
    private View menu;
    private View secondaryMenu;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Inflated at once with the activity's inflater, so a fragment tag in the layout creates its
     * fragment now.
     */
    public void setMenu(int layoutResId) {
        menu = addMenu(layoutResId, Gravity.LEFT);
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = addMenu(layoutResId, Gravity.RIGHT);
    }

    private View addMenu(int layoutResId, int gravity) {
        View view = activity.getLayoutInflater().inflate(layoutResId, this, false);
        view.setBackgroundColor(Color.rgb(32, 32, 32));
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        applyOffset();
        return view;
    }

    /**
     * The part of the content left uncovered beside an open menu.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = (int) getResources().getDimension(resId);
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.leftMargin = params.gravity == Gravity.RIGHT ? behindOffset : 0;
            params.rightMargin = params.gravity == Gravity.LEFT ? behindOffset : 0;
        }
        requestLayout();
    }

    /**
     * Empty here, as are setShadowWidth and setFadeEnabled, so no selector, shadow or fade is
     * drawn; in the library these change how the menu is drawn as it slides.
     */
    public void setSelectorEnabled(boolean enabled) {
    }

    public void setShadowWidth(int width) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    private boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Closes an open menu, or opens the left one.
     */
    public void toggle() {
        // Switches at once with no slide, unlike the library, which animates the menu open or
        // closed.
        if (isMenuShowing()) {
            showContent();
        } else {
            show(menu, secondaryMenu);
        }
    }

    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) {
            show(secondaryMenu, menu);
        }
    }

    private void show(View shown, View hidden) {
        hidden.setVisibility(GONE);
        shown.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showContent() {
        if (isMenuShowing()) {
            setVisibility(GONE);
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
