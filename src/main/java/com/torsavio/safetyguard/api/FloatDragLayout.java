/*
 * Full-screen overlay that holds one SafetyGuardView and lets the user drag it, then sticks it to
 * the left or right edge. A ViewDragHelper receives touches through onInterceptTouchEvent and
 * onTouchEvent. Its callback clamps the drag to the layout, picks a side and a top offset on
 * release, and writes them into the child's FrameLayout params. When the helper goes idle, the
 * chosen side is passed to the guard view and its dragging status is cleared. computeScroll keeps
 * any settle animation running.
 */
package com.torsavio.safetyguard.api;

import static com.torsavio.safetyguard.api.SafetyGuardView.SIDE_LEFT;
import static com.torsavio.safetyguard.api.SafetyGuardView.SIDE_RIGHT;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.bralevex.library.log.LogUtil;

/**
 * 报警组件拖动功能布局
 *
 */
public final class FloatDragLayout extends FrameLayout {
    /**
     * Pixels per second above which a release counts as a fling: horizontally it picks the side by
     * direction, vertically it pushes the top further.
     */
    private static final int MIN_FLING_VELOCITY = 3400;

    private SafetyGuardView dragView;
    private ViewDragHelper dragHelper;
    /**
     * Side chosen by the last release; it stays SIDE_LEFT until the first drag ends.
     */
    private int stickySide = SIDE_LEFT;
    private static final String LOG_PREFIX = "FloatDragLayout -> ";

    public FloatDragLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    @Override
    public void addView(View child) {
        // Any other child type is silently dropped, which keeps the guard view the only child.
        if (child instanceof SafetyGuardView) {
            super.addView(child);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances one step of an animated settle; invalidating keeps frames
        // coming until it reports done.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Ending a gesture resets the helper and is never intercepted, so the child still receives
        // the up or cancel event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Helper exceptions are logged and swallowed; the method returns false in every case.
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            LogUtil.e(LOG_PREFIX + "onTouchEvent -> DragHelper failed to processTouchEvent. ", e);
        }
        return false;
    }

    public FloatDragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatDragLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context, attrs);
    }

    private void initDragHelper(Context context, AttributeSet attrs) {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            // maxTop is -1 until a capture computes it; minTop keeps its default of 0.
            int maxTop = -1, minTop;

            private int getShieldWidth() {
                return dragView.getShield().getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (child != dragView) return left;
                int myLeft;
                // With the guard stuck left, left may range from paddingLeft to width minus shield
                // width minus paddingLeft, e.g. 0 to 960 for width 1080 and a 120 px shield. Stuck
                // right lowers the low bound by the view width and raises the high bound by the
                // same amount.
                if (dragView.getStickyBorderSide() == SIDE_LEFT) {
                    myLeft = getPaddingLeft();
                } else {
                    myLeft = getPaddingLeft() - dragView.getWidth();
                }
                int myRight = getWidth() - getShieldWidth() - myLeft;
                return Math.min(Math.max(left, myLeft), myRight);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (child != dragView) return top;
                // Keeps the child fully inside the padded height, e.g. height 2000, child 300 and
                // padding 50 give 50 to 1650.
                int myTop = getPaddingTop();
                int myBottom = getHeight() - child.getHeight() - myTop;
                return Math.min(Math.max(top, myTop), myBottom);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // 返回水平方向的拖动范围
                return getWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // 返回垂直方向拖动范围
                return getHeight();
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // 自定义控件锁定
                if (!dragView.canDrag()) return false;
                // Reached only when canDrag allows it; any child other than the guard view is
                // refused.
                return child == dragView;
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                if (capturedChild != dragView) return;
                // Lowest allowed top for the release clamp, recomputed on every capture so it
                // follows changes in layout size.
                maxTop = getHeight() - capturedChild.getHeight();
            }

            /**
             * 当clampViewPositionVertical方法返回不为0时，
             * 则在手指拖动状态下松开手指view会自动滚到指定的位置（在抬手的时候就已经确定了位置），
             * 即将被废弃的onViewReleased方法从这时开始执行。
             * 由于该方法执行时，view尚未滚到指定的位置，所以若想做边缘吸附效果这类滚动方向的判断，需要自行在该方法外，
             * 保存view的位置，然后在外面对比保存的上一次的位置，在进行判断。
             *
             */
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild != dragView) return;
                // A fast horizontal release follows its direction. Otherwise the child's left is
                // compared with (width - childWidth) / 2, since subtraction binds before the
                // shift: e.g. 1080 and 200 give 440, so a left of 300 sticks left.
                if (Math.abs(xvel) > MIN_FLING_VELOCITY) {
                    // 已经超过最小移动速度，判断左右
                    stickySide = xvel < 0 ? SIDE_LEFT : SIDE_RIGHT;
                } else {
                    if (releasedChild.getLeft() < (getWidth() - releasedChild.getWidth() >> 1)) {
                        stickySide = SIDE_LEFT;
                    } else {
                        stickySide = SIDE_RIGHT;
                    }
                }
                // A fast vertical release adds (1 - 3400 / |yvel|) of half of maxTop in the fling
                // direction, e.g. yvel 6800 and maxTop 1600 move the top down by 400.
                int vt = releasedChild.getTop();
                // 惯性失效
                if (Math.abs(yvel) > MIN_FLING_VELOCITY) {
                    int dir = yvel > 0 ? 1 : -1;
                    vt = (int) (vt + (double) (1 - (MIN_FLING_VELOCITY / Math.abs(yvel))) * (maxTop >> 1) * dir);
                }
                // Clamps the result to minTop..maxTop before it becomes the child's top margin.
                vt = vt >= minTop && vt <= maxTop ? vt : (vt < minTop ? minTop : maxTop);

                // The final position is committed through gravity and topMargin, not by letting
                // the helper settle the view.
                FrameLayout.LayoutParams params = (LayoutParams) dragView.getLayoutParams();
                params.topMargin = vt;
                if (stickySide == SIDE_LEFT) {
                    params.gravity = Gravity.LEFT;
                } else {
                    params.gravity = Gravity.RIGHT;
                }
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Going idle after a release applies the chosen side and ends dragging; the start
                // of a drag only sets the dragging flag.
                if (state == ViewDragHelper.STATE_IDLE) {
                    dragView.setGuardPosition(stickySide);
                    dragView.setDraggingStatus(false);
                } else if (state == ViewDragHelper.STATE_DRAGGING) {
                    // 正在拖拽
                    dragView.setDraggingStatus(true);
                }
            }

        });
    }

    public void addDragView(SafetyGuardView dragView, FrameLayout.LayoutParams params) {
        // Only one drag child is allowed; a second call throws IllegalStateException.
        checkNotAttached();
        this.dragView = dragView;
        this.dragView.setLayoutParams(params);
        addView(dragView);
    }

    /**
     * Keeps whatever layout params the child already has.
     */
    public void addDragView(SafetyGuardView dragView) {
        checkNotAttached();
        this.dragView = dragView;
        addView(dragView);
    }

    private void checkNotAttached() throws IllegalStateException {
        if (dragView != null) {
            throw new IllegalStateException("The drag child has been added already.");
        }
    }

    public void attachTo(ViewGroup container) {
        attachTo(container, 0, 0, 0, 0);
    }

    /**
     * 添加指定视图
     *
     * @param container 容器
     * @param leftMargin 左外边距偏移量
     * @param topMargin 上外边距偏移量
     * @param rightMargin 右外边距偏移量
     * @param bottomMargin 下外边距偏移量
     */
    public void attachTo(ViewGroup container, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Throws if this layout already has a parent, so each instance can be attached only once.
        if (getParent() != null) {
            throw new IllegalStateException("The widget has already been attached to a Layout.");
        }

        // The layout fills the container, inset by the given margins, and these margins bound
        // where the guard can be dragged.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = rightMargin;
        params.bottomMargin = bottomMargin;
        container.addView(this, params);
    }
}
