/*
 * Builds the league rank screen. When its view is created, it reads the player's level, points and
 * animation values from the "MyData" preferences and shows the division numeral, the tier badge,
 * the point total and the encounter count, placing each view as a fraction of the screen size once
 * layout is known. It counts the words of levels 1 to 25 in Realm and uses those counts to turn
 * points into arc angles for progress within the current level. A background version check may
 * raise an update dialog. The play button, after an optional server token check, opens
 * GameLeagActivity only when the dictionary holds exactly 6366 words and points are below that
 * count; at or above it, a GameGGDialog is shown instead.
 */
package com.bellevik.pete.amc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameLeagFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callback used by onButtonPressed; onDetach clears it so no call reaches a detached
     * host.
     */
    private OnFragmentInteractionListener mListener;

    public GameLeagFragment() {
    }

    GameLeagFragmentAnime gameLeagFragmentAnime;
    GameLeagFragmentView gameLeagFragmentView;
    ImageView  imageViewMetal;
    TextView textViewDivision, textViewPoint, textViewEncounter;
    /**
     * Screen size in pixels, read once in onCreateView; every layout listener places views as
     * fractions of these two values.
     */
    float widthX, heightY;
    String level, pastSumVoc, point, pastEncounter;
    /**
     * pastLevelTotalVoc holds the word count of all levels below the current level, and
     * pastGameLevelTotalVoc the count of all levels below the animation level.
     */
    int point2int, level2int, pastLevelTotalVoc, pastGameLevelTotalVoc;
    SharedPreferences sharedPreferences;
    View view;

    String animationLv, animationPt, pastArrayListVoc, pastArrayListRightVoc, email, emailVerification;
    /**
     * Word count per level, where index i holds level i + 1, filled for levels 1 to 25.
     */
    ArrayList<Integer> arrayListLevelSize;
    int animationpoint2int;
    SharedPreferences.Editor editor;

    /**
     * Arc angles on a 270-degree scale, derived from the point progress in onCreateView.
     */
    float startAngle, newAngle, fillAngle;
    int animationlevel2int;


    ProgressDialog progressDialog;

    JsonObjectRequest jsonObjectRequest, jsonObjectRequestVersion;// Json Request
    RequestQueue requestQueue, requestQueueVersion;// Json Request
    String token, wrongCount, lostRemain;
    float animationlevel2float, level2float, animationpoint2float;
    Button button;

    /**
     * Passes the two strings through the fragment's arguments, which the system restores when it
     * recreates the fragment.
     */
    public static GameLeagFragment newInstance(String param1, String param2) {
        GameLeagFragment fragment = new GameLeagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor
        // instead of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Localised UI strings chosen in onCreateView from the stored "language" setting: "0" or a
     * missing setting picks Chinese, and any other value picks English.
     */
    String language, language1, language2, language3, language4, language7, language8, language9, language10;
    Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Releases the shared player and clears the static reference, so later checks against null
        // see that no player is left.
        if (MediaplayService.mediaPlayer != null) {
            MediaplayService.mediaPlayer.release();
            MediaplayService.mediaPlayer = null;
        }

        // 檢查是否有新版本
        checkVersion();

        // The language choice just below reads this preference, so it must be loaded first.
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);

        // 語系判斷
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "總回合： ";
            language1 = "請登出後再重新登入帳號！";
            language2 = "請檢查您的網路連線！";
            language3 = "請等候";
            language4 = "初始有誤，請刪除重新下載本應用程式";
            language7 = "請安裝Google商店APP";
            language8 = "發現已有更新版本，是否前往更新?";
            language9 = "前往更新";
            language10 = "取消";

        } else {
            language = "Encounter: ";
            language1 = "Please re-login to your account!";
            language2 = "Please check your internet connection!";
            language3 = "Please wait...";
            language4 = "Incomplete initialization. Please uninstall and re-download the app..";
            language7 = "請安裝Google商店APP";
            language8 = "New version found, do you go to update?";
            language9 = "Go to update";
            language10 = "CANCEL";
        }

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_game_leag, container, false);

        widthX = getResources().getDisplayMetrics().widthPixels;
        heightY = getResources().getDisplayMetrics().heightPixels;

        textViewDivision = view.findViewById(R.id.textViewRankDivision);
        textViewPoint = view.findViewById(R.id.textViewRankPt);
        textViewEncounter = view.findViewById(R.id.textViewRankEncounter);
        imageViewMetal = view.findViewById(R.id.imageViewRankMetal);
        button = view.findViewById(R.id.buttonRankPlay);

        // Realm instance used by every dictionary query on this screen: the per-level counts and
        // the 6366-word check.
        realm = Realm.getDefaultInstance();

        // 取值
        sharedPreferences = getContext().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // Missing keys fall back to level "1", points and animation values "0", and an empty token
        // and email.
        pastSumVoc = sharedPreferences.getString("pastSumVoc", "[]");
        level = sharedPreferences.getString("level", "1");
        animationLv = sharedPreferences.getString("animationLv", "0");
        animationPt = sharedPreferences.getString("animationPt", "0");
        pastEncounter = sharedPreferences.getString("pastEncounter", "0");
        emailVerification = sharedPreferences.getString("phoneVerification", "0");
        token = sharedPreferences.getString("token", "");
        email = sharedPreferences.getString("email", "");
        point = sharedPreferences.getString("point", "0");

        // Integer.parseInt needs level, animationLv, animationPt and point to hold whole-number
        // strings, so a stored "3.0" would throw here. A stored level of 0 is treated as level 1.
        level2int = Integer.parseInt(level);
        Log.d("xxx livel2=", "" + level2int);
        if (level2int == 0) {
            level2int = 1;
        }
        animationlevel2int = Integer.parseInt(animationLv);
        animationpoint2int = Integer.parseInt(animationPt);

        // Float copies of the same strings; animationlevel2float bounds the loop that sums the
        // words below the animation level.
        level2float = Float.parseFloat(level);
        animationlevel2float = Float.parseFloat(animationLv);
        animationpoint2float = Float.parseFloat(animationPt);
        point2int = Integer.parseInt(point);

        // The division numeral restarts at every block of five levels; Level2RomanNumerals shows
        // how the remainder maps to a numeral.
        textViewDivision.setText(Level2RomanNumerals(level2int % 5));
        // View widths are known only after layout, so centring happens in global-layout listeners.
        // They stay registered and run again on every layout pass. Here the division text is
        // centred horizontally and placed 12% down the screen.
        imageViewMetal.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                               ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                   @Override
                                                                                   public void onGlobalLayout() {
                                                                                       textViewDivision.setX((widthX / 2) - (textViewDivision.getWidth() / 2));
                                                                                       textViewDivision.setY((heightY / 100) * 12);
                                                                                       textViewDivision.setTextSize(24);
                                                                                   }
                                                                               });
        // Level2Metal turns the level into a badge index, one per block of five levels; for
        // example, level 12 gives index 2.
        imageViewMetal.setImageResource(metals[Level2Metal(level2int)]);
        imageViewMetal.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                               ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                   @Override
                                                                                   public void onGlobalLayout() {
                                                                                       // The badge is centred, with its top at 7/90 of the
                                                                                       // screen height.
                                                                                       imageViewMetal.setX((widthX / 2) - (imageViewMetal.getWidth() / 2));
                                                                                       imageViewMetal.setY((heightY / 90) * 7);
                                                                                       // The cast applies before the division, so the maths
                                                                                       // is integer: a width of 1080 gives 1080 / 20 = 54,
                                                                                       // then 54 * 11 = 594 px; a height of 1920 gives 76 *
                                                                                       // 11 = 836 px.
                                                                                       imageViewMetal.getLayoutParams().width = (int) widthX / 20 * 11;
                                                                                       imageViewMetal.getLayoutParams().height = (int) heightY / 25 * 11;

                                                                                   }
                                                                               });

        // Queue for the token check issued by the play button.
        requestQueue = Volley.newRequestQueue(getContext());    //volley requset queue 請求建立
        button.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                       ViewTreeObserver.OnGlobalLayoutListener() {
                                                                           @Override
                                                                           public void onGlobalLayout() {
                                                                               // The button is centred at 60% of the screen height.
                                                                               // setWidth and setHeight take pixels, so it is 360
                                                                               // by 150 px at any density.
                                                                               button.setX((widthX / 2) - (button.getWidth() / 2));
                                                                               button.setY((heightY / 10) * 6);
                                                                               button.setWidth(360);
                                                                               button.setHeight(150);
                                                                               button.setTextSize(18);
                                                                           }
                                                                       });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { // 電話驗證
                // Accounts whose "phoneVerification" preference is "1" must pass the server token
                // check before playing; all others go straight to the local checks in the else
                // branches.
                if (emailVerification.equals("1")) {
                    // 打開轉圈圈
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage(language3);
                    progressDialog.show();

                    // Email and token are URL-encoded so that characters such as "+" or "&" in
                    // them keep the query string intact.
                    jsonObjectRequest = new JsonObjectRequest("https://api.wordgame.example/Member/tokenCheck?email=" + Uri.encode(email) + "&token=" + Uri.encode(token), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The response can arrive after the user has left the screen; with no
                            // activity there is no context for toasts or dialogs, so the result is
                            // dropped.
                            if (getActivity() == null) return;
                            try {
                                if (jsonObject.get("status").toString().equals("OK")) { // token 驗證是否通過
                                    // 6366 is the full dictionary size, so points below it mean
                                    // words remain; at or above it, the else branch shows
                                    // GameGGDialog.
                                    if (point2int < 6366) {
                                        // Play starts only if Realm holds exactly 6366 entries;
                                        // any other count closes the spinner and shows language4.
                                        if (realm.where(GameDictionary.class).findAll().size() == 6366) {
                                            Intent intent = new Intent(getContext(), GameLeagActivity.class);

                                            startActivity(intent);
                                        } else {
                                            // 關閉轉圈圈
                                            if (null != progressDialog && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // 關閉轉圈圈
                                        if (null != progressDialog && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // 斷. 還剩單字0個, 皆已完成
                                        GameGGDialog gameGGDialog = new GameGGDialog();
                                        // 顯示Dialog
                                        gameGGDialog.show(getActivity().getFragmentManager(), "default");
                                    }
                                } else {
                                    // 關閉轉圈圈
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();

                                }

                            } catch (Exception e) {
                                // A missing "status" key or any other parse failure closes the
                                // progress dialog and asks for a new login, as a refused token does.
                                Log.d("popoException", "" + e);
                                if (null != progressDialog && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getContext(), language1, Toast.LENGTH_SHORT).show();

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Same guard as in onResponse. A network or HTTP failure shows the
                            // connection message and closes the spinner.
                            if (getActivity() == null) return;
                            Log.d("popoVolleyError", "" + volleyError);
                            Toast.makeText(getContext(), language2, Toast.LENGTH_SHORT).show();
                            // 關閉轉圈圈
                            if (null != progressDialog && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                    // Sends the request; the result arrives later in one of the two listeners
                    // above.
                    requestQueue.add(jsonObjectRequest);      //將jsonObj丟進 queue裡 執行連線
                } else if (point2int < 6366) {
                    if (realm.where(GameDictionary.class).findAll().size() == 6366) { // 限定題庫為6366
                        Intent intent = new Intent(getContext(), GameLeagActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), language4, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 斷. 還剩單字0個, 皆已完成
                    GameGGDialog gameGGDialog = new GameGGDialog();
                    // 顯示Dialog
                    gameGGDialog.show(getActivity().getFragmentManager(), "default");
                }
            }
        });

        // 初始化錯誤單字
        editor = sharedPreferences.edit();
        // "lostRemain" goes back to "0" each time this view is built.
        editor.putString("lostRemain", "0");
        editor.apply();


        // 算整波級距
        arrayListLevelSize = new ArrayList<>();
        // Runs one Realm count per level, 1 to 25, into arrayListLevelSize[0..24].
        for (int i = 1; i <= 25; i++) {
            RealmResults<GameDictionary> results = realm.where(GameDictionary.class).equalTo("vocabLv", i).findAll();
            arrayListLevelSize.add(results.size());
        }

        // 算過往級距
        pastLevelTotalVoc = 0;
        // Sums the sizes of levels 1 to level2int - 1, so level 1 gives 0; level 3 with sizes 250
        // and 300 gives 550. The get(level2int - 1) calls below need level2int to be between 1 and
        // 25.
        for (int i = 0; i <= level2int - 2; i++) {
            pastLevelTotalVoc = pastLevelTotalVoc + arrayListLevelSize.get(i);
        }
        // 算動畫等級的過往級距
        pastGameLevelTotalVoc = 0;
        // Same sum for the animation level, compared as a float; an animation level of 0 or 1 runs
        // no iterations.
        for (int i = 0; i <= animationlevel2float - 2; i++) {
            pastGameLevelTotalVoc = pastGameLevelTotalVoc + arrayListLevelSize.get(i);
        }


        // A zero sum, for example from an animation level of 0 or 1, falls back to the current
        // level's sum.
        if (pastGameLevelTotalVoc == 0) {
            pastGameLevelTotalVoc = pastLevelTotalVoc;
        }

        //改變point Count時候的角度
        startAngle = (point2int - animationpoint2float - pastGameLevelTotalVoc) * 270 / arrayListLevelSize.get(level2int - 1);
        newAngle = (animationpoint2float) * 270 / arrayListLevelSize.get(level2int - 1);
        fillAngle = 270 - startAngle;

        // 現在的point對應角度; a level with no words yet (dictionary not loaded) gives 0
        int newAngle1 = arrayListLevelSize.get(level2int - 1) == 0 ? 0 : (point2int - pastLevelTotalVoc) * 270 / arrayListLevelSize.get(level2int - 1);


        textViewPoint.setText("" + point2int);
        imageViewMetal.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                               ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                   @Override
                                                                                   public void onGlobalLayout() {
                                                                                       // The point total is centred at half the screen
                                                                                       // height.
                                                                                       textViewPoint.setX((widthX / 2) - (textViewPoint.getWidth() / 2));
                                                                                       textViewPoint.setY((heightY / 100) * 50);
                                                                                       textViewPoint.setTextSize(24);
                                                                                   }
                                                                               });
        // Parsed as a float and then truncated, so a stored "12.0" or "12" both show 12.
        int pastEncounter2int = (int) Float.parseFloat(pastEncounter);
        textViewEncounter.setText(language + pastEncounter2int);

        return view;
    }

    /**
     * Forwards to the host only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Maps level % 5 to a numeral that counts down within a tier: 1 gives "V", 4 gives "II", and 0
     * (levels 5, 10, …) gives "I". Any value outside 1 to 4 also yields "I".
     */
    String Level2RomanNumerals(int levelMod5) {
        String romanNumeral = "I";
        switch (levelMod5) {
            case 1:
                romanNumeral = "V";
                break;
            case 2:
                romanNumeral = "IV";
                break;
            case 3:
                romanNumeral = "III";
                break;
            case 4:
                romanNumeral = "II";
                break;
        }
        return romanNumeral;
    }

    /**
     * Badge images, indexed by Level2Metal's result from 0 to 4.
     */
    int[] metals = {R.mipmap.game_wood, R.mipmap.game_bronze, R.mipmap.game_silver, R.mipmap.game_gold, R.mipmap.game_diamond};

    /**
     * Levels 1–5, 6–10, 11–15, 16–20 and 21–25 map to 0–4; for example, 16 gives 3. Levels outside
     * 1 to 25 fall to 0.
     */
    int Level2Metal(int level2int) {
        int level2Metal = 0;
        if (isBetween(level2int, 1, 5)) {
            level2Metal = 0;
        } else if (isBetween(level2int, 6, 10)) {
            level2Metal = 1;
        } else if (isBetween(level2int, 11, 15)) {
            level2Metal = 2;
        } else if (isBetween(level2int, 16, 20)) {
            level2Metal = 3;
        } else if (isBetween(level2int, 21, 25)) {
            level2Metal = 4;
        }
        return level2Metal;
    }

    /**
     * Installed version name, or empty when it can't be read.
     */
    private String appVersion;

    /**
     * Fetches a JSON object whose "version" is compared with the installed versionName. Volley
     * delivers the response on the main thread after onCreateView has returned, so language8 and
     * the other strings set after this call are ready by then.
     */
    private void checkVersion() {
        // 取app版本
        appVersion = "";
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            appVersion = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName; // getPackageName()是目前包名，0代表是取版本資訊
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
            Log.d("popo xxx", "exception=" + e.getMessage());
            e.printStackTrace();
        }
        // Without a version name there is nothing to compare, so no request is sent.
        if ("".equals(appVersion)) {
            return;
        }

        requestQueueVersion = Volley.newRequestQueue(getActivity().getApplicationContext());
        jsonObjectRequestVersion = new JsonObjectRequest("https://api.wordgame.example/appversion.html", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Both values are parsed as doubles; the dialog appears only when the server
                    // value is strictly greater, for example 1.3 against 1.2. A missing key or
                    // non-numeric text throws and is only logged.
                    if (Double.parseDouble(jsonObject.get("version").toString()) > Double.parseDouble(appVersion)) {
                        // 前往更新
                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                        alt_bld.setTitle("");
                        alt_bld.setMessage(language8);

                        alt_bld.setPositiveButton(language9,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        try {
                                            // 若安裝有Google Play商店，就用連結的方式直接連結過去至會更換該App
                                            // 接著就用intent的方式去啟動Google Play商店APP，並搜尋連結的網址(uri),
                                            // 也就是去下載後面連結的APP -> 使用者可以選擇要不要下載
                                            String uri = "market://details?id=com.bellevik.pete.amc";
                                            // ACTION_VIEW on a market URI opens the store page for
                                            // this package. If no installed app handles it,
                                            // startActivity throws and the toast asks the user to
                                            // install the store.
                                            Intent it = new Intent(Intent.ACTION_VIEW);
                                            it.setData(Uri.parse(uri));
                                            startActivity(it); // 進行跳轉

                                        } catch (Exception ex) {
                                            Toast.makeText(getActivity().getApplicationContext(), language7 + "!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        AlertDialog alert = alt_bld.create();
                        // Outside touches are ignored and the back key is consumed below, so the
                        // update button, the only button added, is the way the dialog closes.
                        alert.setCanceledOnTouchOutside(false);
                        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes the back key; every other key falls
                                // through to the default handling.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;  //不能按返回鍵
                                }
                                return false;
                            }
                        });
                        alert.show();
                    }
                } catch (Exception e) {
                    Log.d("popoException", "" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("popoVolleyError version", "" + volleyError);
            }
        });
        requestQueueVersion.add(jsonObjectRequestVersion);      //將jsonObj丟進 queue裡 執行連線


    }

    /**
     * Both ends are inclusive, so 5 lies within 1..5 and 6 lies within 6..10.
     */
    boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * Interface the host implements to receive the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
