// Stand-in for SlidingMenu (jfeinstein10): a side menu behind the activity's content that a swipe or a call slides open.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /**
     * Only LEFT is defined here, and every other mode is laid out and dragged as a right-side
     * menu. The library also defines RIGHT and LEFT_RIGHT, and LEFT_RIGHT adds a second menu that
     * this stub has no place for.
     */
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * The library's TOUCHMODE_NONE, which turns dragging off, is missing here. canStartDrag treats
     * every value except TOUCHMODE_FULLSCREEN as margin mode, so dragging cannot be disabled.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /**
     * Any slide style other than SLIDING_WINDOW moves only the view under android.R.id.content.
     * That matches the library's SLIDING_CONTENT, a constant this stub does not name.
     */
    public static final int SLIDING_WINDOW = 0;

    private static final long ANIMATION_MILLIS = 250;
    private static final float MARGIN_DP = 48f;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final int touchSlop;
    private View menu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean menuShowing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragStartOffset;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /** The width of the content that stays visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Moves the activity's view (the whole window, or only the content below the title) above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached to an activity");
        }
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = host.getChildAt(0);
        host.removeView(content);
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The content gets the window background, so the menu does not show through it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (content.getBackground() == null && background != 0) {
            content.setBackgroundResource(background);
        }
        contentFrame.removeAllViews();
        contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, menuFrame, false));
    }

    public void setMenu(View view) {
        menu = view;
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Closes the menu. */
    public void showContent(boolean animate) {
        menuShowing = false;
        slideTo(0f, animate);
    }

    /** Opens the menu when it is closed, else closes it. */
    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            menuShowing = true;
            slideTo(openOffset(), animate);
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /** The content's translation while the menu is open: away from the menu's side. */
    private float openOffset() {
        return mode == LEFT ? menuWidth() : -menuWidth();
    }

    private void slideTo(float offset, boolean animate) {
        contentFrame.animate().cancel();
        if (offset != 0f) {
            menuFrame.setVisibility(VISIBLE);
        }
        if (animate) {
            final boolean closing = offset == 0f;
            contentFrame.animate().translationX(offset).setDuration(ANIMATION_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (closing && !menuShowing) {
                        menuFrame.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            contentFrame.setTranslationX(offset);
            if (offset == 0f) {
                menuFrame.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        lp.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        lp.gravity = (mode == LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing && !dragging) {
            slideTo(openOffset(), false);
        }
    }

    /** Whether x lies on the part of the content left visible beside the open menu. */
    private boolean onVisibleContent(float x) {
        return mode == LEFT ? x >= menuWidth() : x <= getWidth() - menuWidth();
    }

    private boolean canStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean towardsOpen = mode == LEFT ? dx > 0 : dx < 0;
        if (menuShowing) {
            return !towardsOpen;
        }
        if (!towardsOpen) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
        return mode == LEFT ? downX <= margin : downX >= getWidth() - margin;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        dragStartOffset = contentFrame.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While the menu is open, the content beside it only takes a tap or a drag that
                // closes the menu.
                return menuShowing && onVisibleContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev)) {
                    dragging = true;
                    return true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canStartDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    float open = openOffset();
                    float offset = dragStartOffset + ev.getX() - downX;
                    offset = mode == LEFT ? Math.max(0f, Math.min(open, offset)) : Math.min(0f, Math.max(open, offset));
                    menuFrame.setVisibility(VISIBLE);
                    contentFrame.setTranslationX(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(contentFrame.getTranslationX()) > menuWidth() / 2f) {
                        menuShowing = true;
                        slideTo(openOffset(), true);
                    } else {
                        showContent(true);
                    }
                } else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && onVisibleContent(ev.getX())) {
                    showContent(true);
                }
                return true;
            default:
                return true;
        }
    }
}
