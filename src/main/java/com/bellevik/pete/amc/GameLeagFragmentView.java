/*
 * Draws a circular level gauge whose fill shows how many words the user has covered inside the
 * current level. Each onDraw reads the level, the animation markers and a JSON list of past word
 * counts from the "MyData" preferences, counts dictionary words per level through Realm, and turns
 * those numbers into arc sweeps. A caller drives a moving arc through setStartAngle and
 * setArcAngle, and clearArc asks the next draw to paint the gauge white again. The setters do not
 * invalidate the view, so new angles show only after the caller requests a redraw.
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

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLeagFragmentView extends View{
    Paint mPaint;
    RectF mRect;
    Paint paintUp;
    RectF rectFUp;
    Paint paintMove;
    RectF rectFMove;
    Paint paintText;
    float widthX;
    float arcAngle;
    float startAngle;
    float remainAngle;
    boolean clearArc = false;
    SharedPreferences sharedPreferences;
    String pastSumVoc;
    String level;
    String animationPt;
    String animationLv;


    public GameLeagFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The screen width in pixels sizes every arc, so the gauge is laid out against the whole
        // display rather than the view's own bounds.
        widthX = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        mPaint= new Paint();
        mPaint.setAntiAlias(true); // 高精細
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(60);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Both gradient stops use the same colour, so the shader paints a solid teal stroke.
        mPaint.setShader(new LinearGradient(0,widthX/2,widthX,widthX/2, Color.rgb(32,221,219),Color.rgb(32,221,219), Shader.TileMode.CLAMP));
        // A square inset by a tenth of the screen width on each side; on a 1080-pixel screen it
        // runs from 108 to 972.
        mRect = new RectF ( widthX/10, widthX/10,widthX/10 * 9, widthX/10 * 9);

        // 白い枠
        paintUp = new Paint();
        paintUp.setAntiAlias(true); // 高精細
        paintUp.setStyle(Paint.Style.STROKE);
        // Drawn over the 60-pixel teal stroke, this 50-pixel white stroke leaves a 5-pixel teal
        // rim on each side.
        paintUp.setStrokeWidth(50);
        paintUp.setColor(context.getResources().getColor(R.color.white));
        paintUp.setStrokeCap(Paint.Cap.ROUND);
        rectFUp = new RectF ( widthX/10, widthX/10,widthX/10 * 9, widthX/10 * 9);

        arcAngle = 0;
        paintMove= new Paint();
        paintMove.setAntiAlias(true); // 高精細
        paintMove.setStyle(Paint.Style.STROKE);
        // At 45 pixels the progress stroke sits inside the white band.
        paintMove.setStrokeWidth(45);
        paintMove.setStrokeCap(Paint.Cap.ROUND);
        paintMove.setShader(new LinearGradient(0,widthX/2,widthX,widthX/2, Color.rgb(32,221,219),Color.rgb(32,221,219), Shader.TileMode.CLAMP));
        rectFMove = new RectF ( widthX/10, widthX/10,widthX/10 * 9, widthX/10 * 9);


        // 黒い文字
        paintText = new Paint();
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(120);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        pastSumVoc = sharedPreferences.getString("pastSumVoc", "[]");
        level = sharedPreferences.getString("level", "1");
        animationPt = sharedPreferences.getString("animationPt", "0");
        animationLv = sharedPreferences.getString("animationLv", "0");

        // Every preference value here must be an integer string, since Integer.parseInt throws on
        // anything else; level 0 is treated as level 1 so that the index intLv-1 stays at 0 or
        // above.
        int intLv = Integer.parseInt(level);
        if (intLv == 0){
            intLv = 1;
        }
        int intAnimationPt = Integer.parseInt(animationPt);
        int intAnimationLv = Integer.parseInt(animationLv);

        // 既に係っている単語帳の単語数
        int sum = 0;
        // Adds up the "status" value of every object in the stored array to give the total words
        // covered so far; a malformed array stops the loop and keeps whatever was summed before
        // the error.
        try {
            JSONArray jsonArray = new JSONArray(pastSumVoc);
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if(key.equals("status")){
                        sum = sum + Integer.parseInt(jsonObject.get(key).toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // リアム開始
        Realm realm = Realm.getDefaultInstance();
        // intVocLv.get(i) holds the number of dictionary words whose vocabLv is i+1, for levels 1
        // to 25, so the stored levels must lie in that range for the lookups below.
        ArrayList<Integer> intVocLv = new ArrayList<>();
        for(int i = 1; i<=25; i++){
            RealmResults<GameDictionary> results = realm.where(GameDictionary.class).equalTo("vocabLv", i).findAll();
            intVocLv.add(results.size());
        }

        // Words in all levels below the current one; with level 3 and counts of 100 and 120 for
        // levels 1 and 2, scoreSum is 220.
        int scoreSum = 0;
        for (int i=0; i<=intLv-2; i++){
            scoreSum = scoreSum + intVocLv.get(i);
        }

        // The same sum for the level the animation starts from; it stays 0 when animationLv is 1
        // or less, and then falls back to scoreSum.
        int animationScoreSum = 0;
        for (int i=0; i<=intAnimationLv-2; i++){
            animationScoreSum = animationScoreSum + intVocLv.get(i);
        }

        if (animationScoreSum == 0){
            animationScoreSum = scoreSum;
        }

        // Scales progress inside the level onto the 270° gauge; with 40 of 80 words done,
        // 40*270/80 gives 135°. A level with no words (dictionary not loaded) gives 0.
        int forAngle = intVocLv.get(intLv-1) == 0 ? 0 : (sum - scoreSum) * 270 / intVocLv.get(intLv-1);

        // ゲージの背景と白い枠
        canvas.drawArc(mRect, 135, 270, false, mPaint);
        // Angles run clockwise from three o'clock, so a 270-degree sweep from 135 leaves an open
        // gap at the bottom; the white ring is drawn second so it covers the middle of the teal
        // stroke.
        canvas.drawArc(rectFUp, 135, 270, false, paintUp);

        //　レジャー最初の状態
        if (intAnimationPt < 0){
            // A negative animationPt means no point animation is pending; when the stored level is
            // below the animation level the base arc has zero sweep, otherwise it shows the
            // current progress, and in both cases the externally set moving arc is drawn on top.
            if (intLv < intAnimationLv){
                canvas.drawArc(rectFMove, 135, 0, false, paintMove);
                canvas.drawArc(rectFMove, startAngle + 135, arcAngle, false, paintMove);
            }else {
                canvas.drawArc(rectFMove, 135, forAngle, false, paintMove);
                canvas.drawArc(rectFMove, startAngle + 135, arcAngle, false, paintMove);
            }

        }else {
            // Progress before the points just earned: with sum 260, animationPt 10,
            // animationScoreSum 220 and 80 words in the level, (260-10-220)*270/80 is 101 after
            // integer division.
            int animationAngle = intVocLv.get(intLv-1) == 0 ? 0 : (sum - intAnimationPt - animationScoreSum) * 270 / intVocLv.get(intLv-1);
            // Sweeps above 360 degrees are set to 0, so no base arc is drawn.
            if (animationAngle > 360){
                animationAngle = 0;
            }
            canvas.drawArc(rectFMove, 135, animationAngle, false, paintMove);
            canvas.drawArc(rectFMove, startAngle + 135, arcAngle, false, paintMove);
        }

        // matchする時に、前回の動き振る舞う
        if (clearArc){
            // 白い枠
            canvas.drawArc(rectFUp, 135, 270, false, paintUp);
            // The white ring is wider than the progress strokes and covers them; resetting the
            // flag limits this white-out to one draw unless clearArc is called again.
            clearArc = false;
        }

        // A Realm instance is opened and closed on every draw.
        realm.close();
    }

    /**
     * Stores remain in remainAngle and flags the next onDraw to repaint the white ring over the
     * gauge.
     */
    public void clearArc(float remain){
        remainAngle = remain;
        clearArc = true;
    }

    public float getArcAngle() {
        return arcAngle;
    }

    /**
     * The sweep in degrees of the moving arc, which each draw starts at startAngle plus the
     * gauge's 135-degree origin.
     */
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
