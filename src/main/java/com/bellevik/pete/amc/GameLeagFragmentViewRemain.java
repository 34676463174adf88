/*
 * Draws only the moving red-to-black arc on the gauge circle, with no preference or database
 * reads. The caller sets startAngle and arcAngle and then requests a redraw, because the setters
 * do not invalidate the view.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GameLeagFragmentViewRemain extends View{
    Paint paintMove;
    RectF rectFMove;
    float widthX;
    float arcAngle;
    float startAngle;
    SharedPreferences sharedPreferences;

    public GameLeagFragmentViewRemain(Context context, AttributeSet attrs) {
        super(context, attrs);

        widthX = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        arcAngle = 0;
        paintMove= new Paint();
        paintMove.setAntiAlias(true); // 高精細
        paintMove.setStyle(Paint.Style.STROKE);
        paintMove.setStrokeWidth(45);
        paintMove.setStrokeCap(Paint.Cap.ROUND);
        paintMove.setShader(new LinearGradient(0,widthX/2,widthX,widthX/2, Color.RED,Color.BLACK, Shader.TileMode.CLAMP));
        // The same inset square as the other gauge views, a tenth of the screen width in from each
        // edge, so this arc overlays theirs exactly.
        rectFMove = new RectF ( widthX/10, widthX/10,widthX/10 * 9, widthX/10 * 9);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 135-degree offset places a startAngle of 0 at the gauge's lower-left origin, and the
        // sweep grows clockwise from there.
        canvas.drawArc(rectFMove, startAngle + 135, arcAngle, false, paintMove);
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

}
