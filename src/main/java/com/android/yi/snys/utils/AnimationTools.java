package com.android.yi.snys.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

/**
 * Sidebar toggle helpers. Both animations slide the content view and record the new state in
 * left_isShow, which is shared by every caller.
 */
public class AnimationTools {

    // 判断左侧是否显示
    public static boolean left_isShow = false;

    /**
     *
     * @description 切换侧边栏显示状态
     * @param screenWidth
     * @param content_layout
     */
    public static void startAnimation(int screenWidth, View content_layout) {
        // The branch relies only on left_isShow, so that flag has to stay in step with what is
        // actually on screen.
        if (left_isShow == false) { // 侧边栏隐藏时调用显示动画
            showAnimation(screenWidth, content_layout);
        } else {    // 侧边栏显示时调用隐藏动画
            hideAnimation(screenWidth, content_layout);
        }
    }

    /**
     *
     * @description 显示侧边栏
     * @param screenWidth
     * @param content_layout
     */
    public static void showAnimation(int screenWidth, View content_layout) {
        // Offset is one third of the width plus 20 px. For example, a 720 px screen gives 720/3+20
        // = 260.
        int x = (screenWidth / 3) + 20;    // 中间部分需要移动的距离
        // 设置中间部分布局参数
        AbsoluteLayout.LayoutParams aParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT,
                AbsoluteLayout.LayoutParams.FILL_PARENT, x, 0);
        // Moving the view by x in its layout params shifts its real position, so taps land on the
        // moved view and not only on the drawn image.
        content_layout.setLayoutParams(aParams);

        // 设置动画效果
        // The view has already been moved to x, so the animation starts at -x, where the view was
        // before, and slides to the new spot.
        Animation ta = new TranslateAnimation(-x, 0, 0, 0);
        ta.setDuration(500);    // 动画所需时间
        ta.setFillAfter(true);  // 设置动画为停留在最后位置
        content_layout.setAnimation(ta);
        ta.start();

        // The flag is set at once, not when the animation ends, so a second toggle during the 500
        // ms reverses the motion.
        left_isShow = true;
    }

    /**
     *
     * @description 隐藏侧边栏
     * @param screenWidth
     * @param content_layout
     */
    public static void hideAnimation(int screenWidth, View content_layout) {
        // Must match the offset in showAnimation, or the slide back will not line up with where
        // the view was.
        int x = (screenWidth / 3)+20;   // 中间部分需要移动的距离
        // 设置中间部分布局参数
        AbsoluteLayout.LayoutParams aParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT,
                AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
        content_layout.setLayoutParams(aParams);

        // 设置动画效果
        // The view is already at 0, so the animation starts visually at +x, the open position, and
        // slides back.
        Animation ta = new TranslateAnimation(x, 0, 0, 0);
        ta.setDuration(500);    // 动画所需时间
        ta.setFillAfter(true);  // 设置动画为停留在最后位置
        content_layout.setAnimation(ta);
        ta.start();

        left_isShow = false;
    }
}
