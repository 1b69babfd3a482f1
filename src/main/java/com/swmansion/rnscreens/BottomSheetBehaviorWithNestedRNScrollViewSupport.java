package com.swmansion.rnscreens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

/**
 * Bottom sheet behavior that holds back its own touch interception while a nested scroll view can
 * still scroll toward its top.
 */
public class BottomSheetBehaviorWithNestedRNScrollViewSupport<V extends View> extends BottomSheetBehavior {

    public BottomSheetBehaviorWithNestedRNScrollViewSupport() {
        super();
    }

    public BottomSheetBehaviorWithNestedRNScrollViewSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Weak, so the behavior does not keep a removed view alive. It is replaced on every onLayoutChild call.
     */
    WeakReference<View> scrollViewRef;

    /**
     * Depth-first search. Returns the view itself if it qualifies, else the first match among its
     * descendants, and null when there is none.
     */
    View findNestedScrollView(View view) {
        if (view == null) {
            return null;
        } else if (view instanceof ViewGroup) {
            if (isScrollView(view)) {
                return view;
            } else {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View scrollView = findNestedScrollView(viewGroup.getChildAt(i));
                    if (isScrollView(scrollView)) {
                        return scrollView;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // Returns false without calling super.onInterceptTouchEvent while the nested view can scroll toward its top. A
        // collected view counts as unable to scroll.
        return !canScrollTowardTop(scrollViewRef != null ? scrollViewRef.get() : null) && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Remember the nested scroll view so touch interception can defer to it
        scrollViewRef = new WeakReference<>(findNestedScrollView(child));
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Only e_2 instances and WebViews qualify.
     */
    boolean isScrollView(View view) {
        if (view == null) {
            return false;
        }

        return (view instanceof com.facebook.react.views.scroll.e_2) || (view instanceof WebView);
    }

    boolean canScrollTowardTop(View view) {
        if (view == null) {
            return false;
        }

        // A view flipped with scaleY -1 scrolls toward its top in the opposite direction.
        int direction = view.getScaleY() == -1 ? 1 : -1;
        return view.canScrollVertically(direction);
    }
}
