/*
 * Sweeps the arc of a GameLeagFragmentView. Each frame keeps the start angle fixed and sets the
 * arc length to the gap between the target angle and the view's arc at construction, scaled by
 * animation progress. The stored "animationPt" picks the direction: a negative value shrinks the
 * arc from the full gap to 0, and any other value grows it from 0. With an old arc of 30 and a new
 * one of 90, half time gives 30.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class GameLeagFragmentAnime extends Animation {

    float oldAngle, startAngle, newAngle;
    SharedPreferences sharedPreferences;
    String animationPt;
    GameLeagFragmentView gameLeagFragmentView;

    public GameLeagFragmentAnime(GameLeagFragmentView gameLeagFragmentView, float start, float New) {
        oldAngle = gameLeagFragmentView.getArcAngle();
        this.startAngle = start;
        this.newAngle = New;
        this.gameLeagFragmentView = gameLeagFragmentView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Reads the preference on every frame, so the direction follows whatever value is stored
        // at that moment; the value must be a whole-number string.
        sharedPreferences = gameLeagFragmentView.getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        animationPt = sharedPreferences.getString("animationPt", "0");

        if (Integer.parseInt(animationPt) < 0) {
            float angle = 0 + ((newAngle - oldAngle) * (1 - interpolatedTime));
            gameLeagFragmentView.setStartAngle(startAngle);
            gameLeagFragmentView.setArcAngle(angle);
            gameLeagFragmentView.requestLayout();
        } else {
            float angle = 0 + ((newAngle - oldAngle) * interpolatedTime);
            gameLeagFragmentView.setStartAngle(startAngle);
            gameLeagFragmentView.setArcAngle(angle);
            gameLeagFragmentView.requestLayout();
        }
    }

}
