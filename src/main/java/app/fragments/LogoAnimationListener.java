/*
 * Times an artwork change on a PlayerFragment during a logo animation. At animation start it posts
 * a LogoUpdateTask delayed by 70% of the duration, e.g. 700 ms for a 1000 ms animation, and at the
 * end it calls playerFragment.onRotationEnd. The task reads its fragment, bitmap and flag from
 * this listener's fields.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

class LogoAnimationListener implements Animation.AnimationListener {
    final Bitmap bitmap;
    final PlayerFragment playerFragment;
    final Boolean loadImage;
    final Animation logoAnimation;

    LogoAnimationListener(PlayerFragment playerFragment, Bitmap bitmap, Boolean loadImage, Animation logoAnimation) {
        this.playerFragment = playerFragment;
        this.bitmap = bitmap;
        this.loadImage = loadImage;
        this.logoAnimation = logoAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // swap the images at 70% of the animation
        new Handler().postDelayed(new LogoUpdateTask(this), (long) (logoAnimation.getDuration() * 0.7));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(PlayerFragment.TAG, "rotateLogo 8a end");
        playerFragment.onRotationEnd();
    }
}
