/*
 * Draws a red-to-black arc on the same circle as the main level gauge, as an overlay. Each onDraw
 * reads the level, the past word counts and a "lostRemain" flag from the "MyData" preferences and
 * counts dictionary words per level through Realm. When the flag is "1" it fills the gauge up to
 * the current in-level progress, and the moving arc set through setStartAngle and setArcAngle is
 * drawn on every pass.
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

public class GameLeagFragmentViewLostRemain extends View{
    Paint paintMove;
    RectF rectFMove;
    float widthX;
    float arcAngle;
    float startAngle;
    SharedPreferences sharedPreferences;
    String pastSumVoc;
    String level;
    String lostRemain;

    public GameLeagFragmentViewLostRemain(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sized against the full screen width, matching the rectangle of the main gauge so the
        // arcs line up.
        widthX = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        arcAngle = 0;
        paintMove= new Paint();
        paintMove.setAntiAlias(true); // 高精細
        paintMove.setStyle(Paint.Style.STROKE);
        paintMove.setStrokeWidth(45);
        paintMove.setStrokeCap(Paint.Cap.ROUND);
        // The gradient runs horizontally across the screen width, so the left side of the ring
        // shows red and the right side black.
        paintMove.setShader(new LinearGradient(0,widthX/2,widthX,widthX/2, Color.RED,Color.BLACK, Shader.TileMode.CLAMP));
        rectFMove = new RectF ( widthX/10, widthX/10,widthX/10 * 9, widthX/10 * 9);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        pastSumVoc = sharedPreferences.getString("pastSumVoc", "[]");
        level = sharedPreferences.getString("level", "1");
        lostRemain = sharedPreferences.getString("lostRemain", "0");

        // As in GameLeagFragmentView, a stored level of 0 is raised to 1 so that
        // intVocLv.get(intLv-1) below never reads index -1.
        int intLv = Integer.parseInt(level);
        if (intLv == 0){
            intLv = 1;
        }

        // リアム開始
        Realm realm = Realm.getDefaultInstance();
        // Index i holds the word count for vocabLv i+1 across levels 1 to 25, so the stored level
        // must stay within that range for the lookups below.
        ArrayList<Integer> intVocLv = new ArrayList<>();
        for(int i = 1; i<=25; i++){
            RealmResults<GameDictionary> results = realm.where(GameDictionary.class).equalTo("vocabLv", i).findAll();
            intVocLv.add(results.size());
        }

        // Words in the levels below the current one, which are subtracted from the total to get
        // progress inside this level.
        int scoreSum = 0;
        for (int i=0; i<=intLv-2; i++){
            scoreSum = scoreSum + intVocLv.get(i);
        }

        //　既に係っている単語帳の単語数
        int sum = 0;
        // Totals the "status" entries of the stored array; on a JSON error the sum keeps whatever
        // was added before it.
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

        // Only the exact string "1" shows the base arc; any other value, including the default
        // "0", leaves just the moving arc.
        if (lostRemain.equals("1")){
            // Same scaling as the main gauge: words done inside the level, spread over 270°;
            // a level with no words gives 0.
            int forAngle = intVocLv.get(intLv-1) == 0 ? 0 : (sum - scoreSum) * 270 / intVocLv.get(intLv-1);
            canvas.drawArc(rectFMove, 135, forAngle, false, paintMove);
        }
        // Drawn whatever the flag says, starting from the gauge's 135-degree origin plus
        // startAngle.
        canvas.drawArc(rectFMove, startAngle + 135, arcAngle, false, paintMove);

        // The Realm instance opened in this draw is closed before returning.
        realm.close();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    /**
     * The setters do not call invalidate, so the caller must request a redraw to see a new angle.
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
