/*
 * A LinearLayout base that keeps whether the view is shown in isOnShow and builds the animations
 * that subclasses run. Images scale about their centre and text fades. Each factory returns a new
 * animation with fill-after, so its end state stays after it runs. show, hide and setDefaultHide
 * here only change the flag; subclasses start their animations and then call these methods.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

public class BaseAnimationView extends LinearLayout {
    /**
     * Marker for "use DURATION"; any other int, 0 included, is taken as an explicit length in
     * milliseconds.
     */
    protected static final int DEFAULT = -1;

    /**
     * Default animation length in milliseconds.
     */
    protected static final long DURATION = 400;

    /**
     * Starts true, so a new view counts as shown until hide or setDefaultHide runs.
     */
    public boolean isOnShow = true;

    @SuppressLint("NewApi")
    public BaseAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAnimationView(Context context) {
        super(context);
    }

    protected void setDefaultHide() {
        isOnShow = false;
    }

    public void show() {
        isOnShow = true;
    }

    public void hide() {
        isOnShow = false;
    }

    protected Animation getImageShowAnimation(int duration) {
        // Grows from zero to full size around the centre, the pivot being half of the view's own
        // width and height.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        if (duration == DEFAULT) {
            scaleAnimation.setDuration(DURATION);
        } else {
            scaleAnimation.setDuration(duration);
        }
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    protected Animation getImageHideAnimation(int duration) {
        // The reverse of the show animation: shrinks from full size to zero around the centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        if (duration == DEFAULT) {
            scaleAnimation.setDuration(DURATION);
        } else {
            scaleAnimation.setDuration(duration);
        }
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    protected Animation getTextShowAnimation(int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        if (duration == DEFAULT) {
            alphaAnimation.setDuration(DURATION);
        } else {
            alphaAnimation.setDuration(duration);
        }
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    protected Animation getTextHideAnimation(int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        if (duration == DEFAULT) {
            alphaAnimation.setDuration(DURATION);
        } else {
            alphaAnimation.setDuration(duration);
        }
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    protected Animation getTextDefaultHideAnimation() {
        // Alpha goes from 0 to 0, so the text stays invisible for the whole run and, through
        // fill-after, after it, with no visible fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
        alphaAnimation.setDuration(DURATION);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    protected Animation getImageDefaultHideAnimation() {
        // Scale goes from 0 to 0 with the default top-left pivot, holding the image collapsed; its
        // length is always DURATION.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 0, 0, 0);
        scaleAnimation.setDuration(DURATION);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }
}
