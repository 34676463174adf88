/*
 * Shrinks the arc of a GameLeagFragmentViewLostRemain. Each frame keeps the start angle fixed and
 * sets the arc to the gap between the target and the arc at construction, times the remaining time
 * fraction. With an old arc of 0 and a new one of 120, a quarter of the way in gives 90, and the
 * arc ends at 0.
 */
package com.bellevik.pete.amc;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GameLeagFragmentAnimeLostRemain extends Animation {

    float oldAngle, startAngle, newAngle;
    GameLeagFragmentViewLostRemain gameLeagFragmentViewLostRemain;

    public GameLeagFragmentAnimeLostRemain(GameLeagFragmentViewLostRemain gameLeagFragmentViewLostRemain, float start, float New) {
        oldAngle = gameLeagFragmentViewLostRemain.getArcAngle();
        this.startAngle = start;
        this.newAngle = New;

        this.gameLeagFragmentViewLostRemain = gameLeagFragmentViewLostRemain;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
            float angle = 0 + ((newAngle - oldAngle) * (1 - interpolatedTime));
            gameLeagFragmentViewLostRemain.setStartAngle(startAngle);
            gameLeagFragmentViewLostRemain.setArcAngle(angle);
            gameLeagFragmentViewLostRemain.requestLayout();

    }

}
