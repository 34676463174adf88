/*
 * Runs one quiz round against the Realm word table and keeps the player's progress in the "MyData"
 * preferences. onCreate loads the saved counters and three JSON word lists, builds the pool and
 * asks the first word. Each word then goes nextQuestion, then a click or a countdown broadcast,
 * then answer, then back to nextQuestion, until endRound. The counters and lists are shared by
 * answer and endRound and are written back only in endRound.
 */
package com.bellevik.pete.amc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One round: up to 10 words of the current level not yet answered right, five Chinese meanings
 * each, 8 seconds per word (GameLeagService counts down, GameLeagTimer draws it). A right answer
 * makes the word done (point +1); a wrong answer or a time-out adds to wrongCount. At the end the
 * "MyData" game state is written (uploaded with overrideGame for verified members) and the words
 * are listed; a row opens its word card.
 */
public class GameLeagActivity extends AppCompatActivity {
    /**
     * Caps a round. nextQuestion compares it with the number of words answered, so a round has 10
     * words unless the pool runs out first.
     */
    static final int QUESTIONS = 10;

    GameLeagTimer gameLeagTimer;
    TextView textViewTimer, textViewVocab;
    TextView[] textViewOptions = new TextView[5];
    int[] linearLayoutIds = {R.id.linearLayoutRankA, R.id.linearLayoutRankB, R.id.linearLayoutRankC, R.id.linearLayoutRankD, R.id.linearLayoutRankE};
    int[] textViewIds = {R.id.textViewRankA, R.id.textViewRankB, R.id.textViewRankC, R.id.textViewRankD, R.id.textViewRankE};
    Button buttonQuit;
    SharedPreferences sharedPreferences;
    String language, language1, language2, language3, emailVerification;
    Realm realm;
    RealmResults<GameDictionary> allVoc, levelVoc;
    /**
     * Holds the words still to ask this round. nextQuestion removes each word it asks, so no word
     * repeats within a round.
     */
    ArrayList<GameDictionary> arrayListPool;
    GameDictionary vocab;
    JSONArray pastSumVoc, pastArrayListVoc, pastArrayListRightVoc;
    /**
     * startPoint keeps the points on entry, so point2int - startPoint is the round score. question
     * counts the words answered so far. rightOption is the shuffled index of the right meaning.
     */
    int level2int, point2int, startPoint, wrongCount, pastEncounter, question, rightOption;
    boolean playing;
    ArrayList<HashMap<String, String>> arrayListEnd = new ArrayList<>();
    Random random = new Random();

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The last broadcast puts an int 0, which getLongExtra reads as the default: 0 = time-out
            long countdown = intent.getLongExtra("countdown", 0);
            // Broadcasts that arrive after endRound, or during onDestroy, would otherwise answer a
            // word again.
            if (!playing) {
                return;
            }
            if (countdown == 0) {
                answer(-1);
            } else {
                // The countdown is in milliseconds, so 7400 shows as "7" through integer division.
                textViewTimer.setText("" + countdown / 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_leag);

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        // 語系判斷
        if (sharedPreferences.getString("language", "0").equals("0")) {
            language = "本回合結果";
            language1 = "本回合得分： ";
            language2 = "總分： ";
            language3 = "請檢查您的網路連線！";
        } else {
            language = "Round result";
            language1 = "Points this round: ";
            language2 = "Total points: ";
            language3 = "Please check your internet connection!";
        }
        emailVerification = sharedPreferences.getString("phoneVerification", "0");

        gameLeagTimer = findViewById(R.id.timer);
        textViewTimer = findViewById(R.id.textViewRankTimer);
        textViewVocab = findViewById(R.id.textViewRankVocab);
        buttonQuit = findViewById(R.id.buttonRankQuit);
        for (int i = 0; i < 5; i++) {
            textViewOptions[i] = findViewById(textViewIds[i]);
            // The anonymous listener needs a final copy of i. Clicking row 2 answers option 2 (C).
            final int option = i;
            findViewById(linearLayoutIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer(option);
                }
            });
        }
        // 中途離開: nothing is written
        buttonQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMain();
            }
        });

        // The exported flag exists from Android 13 on, and not exported keeps broadcasts from
        // other apps out. The receiver is registered before the saved state is parsed, so
        // onDestroy can unregister it even when onCreate returns early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter(GameLeagService.COUNTDOWN_BR), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter(GameLeagService.COUNTDOWN_BR));
        }

        // 取值
        level2int = Integer.parseInt(sharedPreferences.getString("level", "1"));
        // A stored level of 0 is treated as level 1.
        if (level2int == 0) {
            level2int = 1;
        }
        point2int = Integer.parseInt(sharedPreferences.getString("point", "0"));
        startPoint = point2int;
        wrongCount = Integer.parseInt(sharedPreferences.getString("wrongCount", "0"));
        // The value is parsed as a float and then cut to int, so a stored "3.0" and a stored "3"
        // both give 3. It is written back as a plain integer.
        pastEncounter = (int) Float.parseFloat(sharedPreferences.getString("pastEncounter", "0"));
        try {
            pastSumVoc = new JSONArray(sharedPreferences.getString("pastSumVoc", "[]"));
            pastArrayListVoc = new JSONArray(sharedPreferences.getString("pastArrayListVoc", "[]"));
            pastArrayListRightVoc = new JSONArray(sharedPreferences.getString("pastArrayListRightVoc", "[]"));
        } catch (JSONException e) {
            Log.d("popoJSONException", "" + e);
            // An unreadable list ends the activity before any word is asked, and nothing is saved.
            backToMain();
            return;
        }

        // 題庫: the words of this level not yet answered right
        realm = Realm.getDefaultInstance();
        allVoc = realm.where(GameDictionary.class).findAll();
        // allVoc supplies wrong-answer meanings from every level. levelVoc supplies the words that
        // can be asked and is used again for the level-up check.
        levelVoc = realm.where(GameDictionary.class).equalTo("vocabLv", level2int).findAll();
        arrayListPool = new ArrayList<>();
        for (GameDictionary gameDictionary : levelVoc) {
            // Words answered right in earlier rounds are left out. A level of 40 words with 30
            // done gives a pool of 10.
            if (!contains(pastArrayListRightVoc, gameDictionary.getVocab())) {
                arrayListPool.add(gameDictionary);
            }
        }

        playing = true;
        // With an empty pool, nextQuestion goes straight to endRound, which can then raise the
        // level at once.
        nextQuestion();
    }

    /**
     * Asks a word not asked yet in this round; ends the round after 10 words or when none is left.
     */
    void nextQuestion() {
        // question reaches 10 only after the tenth answer, since answer increments it before
        // calling here.
        if (question == QUESTIONS || arrayListPool.isEmpty()) {
            endRound();
            return;
        }
        // Removing at a random index picks the word and also keeps it from being asked again.
        vocab = arrayListPool.remove(random.nextInt(arrayListPool.size()));
        // 選項: the word's meaning and four other meanings, all different
        ArrayList<String> options = new ArrayList<>();
        options.add(vocab.getVocabChi());
        // Wrong meanings are drawn from the whole table and repeats are skipped. The loop ends
        // only once the table holds at least five different meanings.
        while (options.size() < 5) {
            String chi = allVoc.get(random.nextInt(allVoc.size())).getVocabChi();
            if (!options.contains(chi)) {
                options.add(chi);
            }
        }
        Collections.shuffle(options, random);
        // The five meanings are distinct, so indexOf finds the one slot, 0 to 4, that holds the
        // right meaning.
        rightOption = options.indexOf(vocab.getVocabChi());

        textViewVocab.setText(vocab.getVocab());
        for (int i = 0; i < 5; i++) {
            textViewOptions[i].setText(options.get(i));
        }
        textViewTimer.setText("8");
        // The service counts down from its onCreate, so each word starts a new one
        stopService(new Intent(this, GameLeagService.class));
        startService(new Intent(this, GameLeagService.class));
        gameLeagTimer.start(8);
    }

    /**
     * option is 0..4 for A..E, -1 for a time-out.
     */
    void answer(int option) {
        // Both countdowns are stopped before the result is recorded. nextQuestion starts fresh
        // ones.
        stopService(new Intent(this, GameLeagService.class));
        gameLeagTimer.stop();
        // A time-out passes -1, which never matches rightOption (0..4), so it counts as wrong.
        boolean right = option == rightOption;
        String voc = vocab.getVocab();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("OX", right ? "O" : "X");
        hashMap.put("voc", voc);
        hashMap.put("pt", right ? "+1" : "0");
        hashMap.put("cc", vocab.getVocabChi());
        arrayListEnd.add(hashMap);

        try {
            // The asked-words list gets each word once, however many rounds ask it.
            if (!contains(pastArrayListVoc, voc)) {
                pastArrayListVoc.put(voc);
            }
            // pastSumVoc: one {"vocab","status"} per word asked; status 1 = answered right
            JSONObject jsonObject = null;
            // Finds this word's existing entry, if there is one. When several entries match, the
            // last one is used.
            for (int i = 0; i < pastSumVoc.length(); i++) {
                if (voc.equals(pastSumVoc.getJSONObject(i).optString("vocab"))) {
                    jsonObject = pastSumVoc.getJSONObject(i);
                }
            }
            // A word asked for the first time gets status 0. The right-answer branch below raises
            // it to 1.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("vocab", voc);
                jsonObject.put("status", 0);
                pastSumVoc.put(jsonObject);
            }
            if (right) {
                jsonObject.put("status", 1);
                // A word was in the pool only while it was missing from this list, so it is added
                // here at most once.
                pastArrayListRightVoc.put(voc);
                point2int++;
            } else {
                wrongCount++;
            }
        } catch (JSONException e) {
            Log.d("popoJSONException", "" + e);
        }
        question++;
        nextQuestion();
    }

    /**
     * Writes the game state, uploads it for verified members and shows the end screen.
     */
    void endRound() {
        playing = false;
        stopService(new Intent(this, GameLeagService.class));
        gameLeagTimer.stop();

        // 升級: every word of the level answered right (level 25 stays)
        boolean levelUp = level2int < 25;
        for (GameDictionary gameDictionary : levelVoc) {
            if (!contains(pastArrayListRightVoc, gameDictionary.getVocab())) {
                levelUp = false;
            }
        }
        if (levelUp) {
            level2int++;
        }
        pastEncounter++;

        // Example: entering with 40 points and answering 7 right saves point "47" and, without a
        // level-up, animationPt "7".
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("point", "" + point2int);
        editor.putString("level", "" + level2int);
        editor.putString("pastEncounter", "" + pastEncounter);
        editor.putString("wrongCount", "" + wrongCount);
        editor.putString("pastSumVoc", pastSumVoc.toString());
        editor.putString("pastArrayListVoc", pastArrayListVoc.toString());
        editor.putString("pastArrayListRightVoc", pastArrayListRightVoc.toString());
        // The gauge draws the fill before the round from these: the points won at the round's
        // level, or an empty gauge after a level-up
        editor.putString("animationPt", levelUp ? "0" : "" + (point2int - startPoint));
        editor.putString("animationLv", "" + level2int);
        editor.apply();

        // Only a stored phoneVerification of "1" uploads the state. Any other value gets the
        // register dialog below instead.
        if (emailVerification.equals("1")) {
            overrideGame();
        }

        // The result screen replaces the round layout in the same activity. The title lines show
        // the round score, point2int - startPoint, and the new total.
        setContentView(R.layout.activity_game_leag_end);
        ((TextView) findViewById(R.id.textViewRankEndTitle)).setText(language);
        ((TextView) findViewById(R.id.textViewRankEndTitle1)).setText(language1 + (point2int - startPoint));
        ((TextView) findViewById(R.id.textViewRankEndTitle2)).setText(language2 + point2int);
        ListView listView = findViewById(R.id.listViewRankEnd);
        listView.setAdapter(new SimpleAdapter(this, arrayListEnd, R.layout.activity_game_leag_end_row,
                new String[]{"OX", "voc", "pt", "cc"},
                new int[]{R.id.textViewRankEndOX, R.id.textViewRankEndVoc, R.id.textViewRankEndPt, R.id.textViewRankEndCC}));
        // 單字卡
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GameEndDialog gameEndDialog = new GameEndDialog();
                Bundle args = new Bundle();
                args.putString("voc", arrayListEnd.get(i).get("voc"));
                gameEndDialog.setArguments(args);
                gameEndDialog.show(getFragmentManager(), "default");
            }
        });

        // 訪客: invite to register
        if (!emailVerification.equals("1")) {
            GameLeagEndDialog gameLeagEndDialog = new GameLeagEndDialog();
            gameLeagEndDialog.show(getFragmentManager(), "default");
        }
    }

    /**
     * Uploads the state that endRound just saved. In pastSumVoc, double quotes become single
     * quotes, so [{"vocab":"cat","status":1}] is sent as [{'vocab':'cat','status':1}]. The other
     * lists keep their JSON text, and point is sent as a number. A JSON error is only logged, and
     * the partly filled object is still sent.
     */
    void overrideGame() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", sharedPreferences.getString("token", ""));
            jsonObject.put("pastSumVoc", pastSumVoc.toString().replace("\"", "'"));
            jsonObject.put("pastArrayListVoc", pastArrayListVoc.toString());
            jsonObject.put("pastArrayListRightVoc", pastArrayListRightVoc.toString());
            jsonObject.put("level", "" + level2int);
            jsonObject.put("pastEncounter", "" + pastEncounter);
            jsonObject.put("WrongCount", "" + wrongCount);
            jsonObject.put("point", point2int);
        } catch (JSONException e) {
            Log.d("popoJSONException", "" + e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://api.wordgame.example/Member/overrideGame", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("popo3", "overrideGame: " + response.opt("status"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("popoVolleyError", "" + volleyError);
                // Any network or server error shows the connection message in the stored language.
                // The state already saved on the device stays as it is.
                Toast.makeText(getApplicationContext(), language3, Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(getApplicationContext()).add(jsonObjectRequest);
    }

    /**
     * Matches strings one by one in order. optString turns entries that are not strings into their
     * text, and an empty array gives false.
     */
    boolean contains(JSONArray jsonArray, String voc) {
        for (int i = 0; i < jsonArray.length(); i++) {
            if (voc.equals(jsonArray.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The extra makes MainActivity open the game section. finishAffinity then closes this activity
     * together with the task's other activities of the same affinity.
     */
    void backToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("gameRankEnd", "1");
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    @Override
    protected void onDestroy() {
        // playing is cleared and both countdowns are stopped before unregistering, so a pending
        // broadcast cannot reach answer during teardown.
        playing = false;
        stopService(new Intent(this, GameLeagService.class));
        gameLeagTimer.stop();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
