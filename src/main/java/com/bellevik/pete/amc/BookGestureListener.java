/*
 * Turns raw touches on a view into swipe and tap callbacks. onTouch passes each MotionEvent to a
 * GestureDetector. Its inner listener sorts flings into the four swipe directions and confirmed
 * single taps into onClick. The public hook methods do nothing here and are meant to be overridden
 * by callers.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BookGestureListener implements View.OnTouchListener{
    private final GestureDetector gestureDetector;

    public BookGestureListener(Context context){
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Inner class, so it can call the outer instance's overridable hooks directly.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener{


        /**
         * The distance threshold is in pixels, and the velocity threshold is in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD =50;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event; without that, GestureDetector stops delivering
            // the rest of the gesture and no fling is reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try{
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The dominant axis decides the direction. For example, diffX 80, diffY 30 and
                // velocityX 200 is a right swipe. A fling at or under 50 on the dominant axis
                // triggers nothing, even if the other axis is large.
                if(Math.abs(diffX) > Math.abs(diffY)){
                    if(Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
                        if(diffX > 0){
                            onSwipeRight();
                        }else{
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }else if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
                    if(diffY > 0){
                        onSwipeBottom();
                    } else{
                        onSwipeTop();
                    }
                    result = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the detector rules out a double tap.
            onClick();
            return true;
        }
    }

    /**
     * Overridable hooks that do nothing by default.
     */
    public void onSwipeRight(){
    }

    public void onSwipeLeft(){
    }

    public void onSwipeTop(){
    }

    public void onSwipeBottom(){
    }

    public void onClick(){

    }
}
