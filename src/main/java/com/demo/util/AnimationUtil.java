/*
 * Four static helpers that each wrap a single animation in an AnimationSet, give it a fixed
 * duration and start it at once on the view passed in. No helper sets fillAfter or a repeat count,
 * so every effect plays once and the view is drawn in its normal state again when it ends. The
 * helpers share no state, and each call builds new animation objects.
 */
package com.demo.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画效果类
 * 
 */
public class AnimationUtil {

    /**
     * 透明动画
     */
    public static void setAlphaAnimation(View tvLoadingProgress) {
        // The true argument makes the set hand its own interpolator to its children; with one
        // child, it only decides the easing of this fade.
        AnimationSet alphaAnimationSet = new AnimationSet(true);
        // 动画，参数设置： 开始时透明度 ，结束时透明度
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);// 设置动画播放时间（时间 单位为毫秒）
        alphaAnimationSet.addAnimation(alphaAnimation);
        // Going from alpha 1 to 0 in 500 ms, the view is half faded at about 250 ms, then shows
        // fully opaque again once the set ends.
        tvLoadingProgress.startAnimation(alphaAnimationSet);
    }

    /**
     * 旋转动画
     */
    public static void setRotateAnimation(View tvLoadingProgress) {
        // 设置旋转中心为View自身的中心，也可以设置在View的其实顶点为中心点
        AnimationSet rotateAnimationSet = new AnimationSet(true);

        // RELATIVE_TO_SELF with 0.5 puts the pivot at half the view's own width and height, its
        // center; 0 to 360 is one full turn in 1000 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1000);// 设置动画播放时间（时间 单位为毫秒）
        rotateAnimationSet.addAnimation(rotateAnimation);
        tvLoadingProgress.startAnimation(rotateAnimationSet);
    }

    // 缩放动画
    public static void setScaleAnimation(View loadingProgress) {

        AnimationSet scaleAnimationSet = new AnimationSet(true);
        // 为了明显点，放大动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 0.1f, 0, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // Both axes go from scale 0 to 0.1 around the center, so a 200 px wide view grows only to
        // 20 px before it springs back to full size.
        scaleAnimation.setDuration(1000);
        scaleAnimationSet.addAnimation(scaleAnimation);
        loadingProgress.startAnimation(scaleAnimationSet);
    }

    /**
     * 平移动画
     */
    public static void setTranslateAnimation(View loadingProgress) {
        AnimationSet translateAnimationSet = new AnimationSet(true);
        // Offsets are fractions of the view's own size: a 100 x 40 px view slides 50 px right and
        // 20 px down over 1000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f);
        translateAnimation.setDuration(1000);// 设置动画播放时间（时间 单位为毫秒）
        translateAnimationSet.addAnimation(translateAnimation);
        loadingProgress.startAnimation(translateAnimationSet);
    }
}
