/*
 * Grows the arc of a GameLeagFragmentViewRemain from 0 to the gap between the target angle and the
 * arc the view had at construction, scaled by progress, with the start angle fixed. With an old
 * arc of 30 and a new one of 90, half time gives 30 and the end gives 60.
 */
package com.bellevik.pete.amc;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GameLeagFragmentAnimeRemain extends Animation {

    float oldAngle, startAngle, newAngle;
    GameLeagFragmentViewRemain gameLeagFragmentViewRemain;

    public GameLeagFragmentAnimeRemain(GameLeagFragmentViewRemain gameLeagFragmentViewRemain, float start, float New) {
        oldAngle = gameLeagFragmentViewRemain.getArcAngle();
        this.startAngle = start;
        this.newAngle = New;

        this.gameLeagFragmentViewRemain = gameLeagFragmentViewRemain;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float angle = 0 + ((newAngle - oldAngle) * interpolatedTime);
        gameLeagFragmentViewRemain.setStartAngle(startAngle);
        gameLeagFragmentViewRemain.setArcAngle(angle);
        gameLeagFragmentViewRemain.requestLayout();

    }

}
