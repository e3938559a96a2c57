/*
 * Lets the first child be dragged past its top edge, and past its bottom when the footer is
 * enabled, then springs it back. onInterceptTouchEvent takes over a move only once it passes the
 * touch slop in a direction the child can no longer scroll. From then on, onTouchEvent moves the
 * child by translationY and animates it back to 0 on release. Both handlers share lastY as the
 * last finger position.
 */
package com.bellebex.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 回弹容器：内部的列表滑到顶部（开启 footer 时也包括底部）后继续拖动，列表随手指移动，松手后弹回
 */
public class BounceScroller extends FrameLayout {
    private final int touchSlop;
    private boolean footerEnabled = false;
    private float lastY;

    public BounceScroller(Context context) {
        this(context, null);
    }

    public BounceScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    //是否允许底部回弹
    public void enableFooter(boolean enable) {
        footerEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // canScrollVertically(-1) is false only at the child's top; with a slop of 8 px, a
                // 10 px downward drag there is taken over.
                boolean pullDown = dy > touchSlop && !content.canScrollVertically(-1);
                boolean pullUp = footerEnabled && dy < -touchSlop && !content.canScrollVertically(1);
                if (pullDown || pullUp) {
                    // Resetting lastY here makes translation start from the takeover point, so the
                    // slop distance doesn't appear as a jump.
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //阻尼：位移取手指移动的一半
                float translationY = content.getTranslationY() + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Without the footer, upward drags are clamped so the child never moves above its
                // resting place.
                if (!footerEnabled && translationY < 0) {
                    translationY = 0;
                }
                content.setTranslationY(translationY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel animates the child back to rest over 200 ms.
                content.animate().translationY(0).setDuration(200).start();
                break;
        }
        return true;
    }
}
