/*
 * Sets up the app's shared services and the navigation drawer, then swaps section fragments into
 * content_main. onCreate must call Realm.init before loadDictionary, because loadDictionary opens
 * the default Realm. The drawer menu and header come from the "MyData" values identification and
 * language. showSection records the chosen section and invalidates the options menu, so
 * onCreateOptionsMenu adds the playlist item only for books and the help item only for the game.
 * The book section reports its tab through onFragmentInteractionListener, which fills content_tab
 * and sets the tab the playlist item uses.
 */
package com.bellevik.pete.amc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import io.realm.Realm;

/**
 * Launcher and host of the drawer sections: books, game, store and settings. A launch from the
 * launcher shows the AccIntro1Activity splash first. The extras "gameRankEnd" and
 * "settingLanguage" reopen the game and the settings section.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BookTabFragment.OnFragmentInteractionListener, AccHeaderDialog.OnCompleteListener {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView imageViewHeader;
    SharedPreferences sharedPreferences;
    String language, identification;
    /**
     * Holds the id of the drawer item whose fragment is shown. onCreateOptionsMenu reads it.
     */
    int section;
    /**
     * Index into tabs of the last book tab reported. It stays 0 until the book section reports
     * one.
     */
    int tabPosition;
    String[] tabs = {"A+", "4U", "Digest"};
    // Same order as AccHeaderDialog: the stored portrait number indexes this array.
    int[] portraits = {R.mipmap.ic_account_circle_black_24dp, R.drawable.portrait1, R.drawable.portrait2, R.drawable.portrait3, R.drawable.portrait4, R.drawable.portrait5, R.drawable.portrait6, R.drawable.portrait7, R.drawable.portrait8, R.drawable.portrait9, R.drawable.portrait10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Realm.init(getApplicationContext());
        loadDictionary();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        sharedPreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language", "0");
        identification = sharedPreferences.getString("identification", "0");
        navigationView = findViewById(R.id.nav_view);
        // identification "1" marks a member, who gets the member menu. language "0" picks the
        // Chinese menus.
        if (identification.equals("1")) {
            navigationView.inflateMenu(language.equals("0") ? R.menu.activity_main_drawer_user_chi : R.menu.activity_main_drawer_user_eng);
        } else {
            navigationView.inflateMenu(language.equals("0") ? R.menu.activity_main_drawer_guest_chi : R.menu.activity_main_drawer_guest_eng);
        }
        navigationView.setNavigationItemSelectedListener(this);
        // showHeader reads the header from navigationView, so it must run after the view is found
        // and its menu inflated.
        showHeader();

        Intent intent = getIntent();
        if ("1".equals(intent.getStringExtra("gameRankEnd"))) {
            showSection(R.id.nav_game);
        } else if ("1".equals(intent.getStringExtra("settingLanguage"))) {
            showSection(R.id.nav_settings_and_support);
        } else {
            showSection(R.id.nav_book);
        }
        // The splash opens only on a fresh start from the launcher. A recreated activity has a
        // saved state, and the intent from backToMain carries no action, so neither of them shows
        // it.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(intent.getAction())) {
            startActivity(new Intent(getApplicationContext(), AccIntro1Activity.class));
        }
    }

    /**
     * Fills the GameDictionary table from R.raw.vocab_dictionary (one word a line: vocab, part of
     * speech, Chinese, KK, definition, level, tab-separated) unless it already holds all 6366 words.
     */
    void loadDictionary() {
        Realm realm = Realm.getDefaultInstance();
        // Skips the load only when the count is exactly 6366. Any other count, even a larger one,
        // reloads the table.
        if (realm.where(GameDictionary.class).count() == 6366) {
            return;
        }
        realm.beginTransaction();
        // The old rows are deleted inside the same transaction, so a cancelled load leaves them in
        // place.
        realm.delete(GameDictionary.class);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.vocab_dictionary), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line needs at least six tab-separated fields with an integer sixth field.
                // For example, a line ending in "\t3" gives level 3.
                String[] fields = line.split("\t");
                GameDictionary gameDictionary = new GameDictionary();
                gameDictionary.setVocab(fields[0]);
                gameDictionary.setVocabPoS(fields[1]);
                gameDictionary.setVocabChi(fields[2]);
                gameDictionary.setVocabKK(fields[3]);
                gameDictionary.setVocabDef(fields[4]);
                gameDictionary.setVocabLv(Integer.parseInt(fields[5]));
                realm.copyToRealm(gameDictionary);
            }
            // The commit comes only after the whole file is read, so readers see either the old
            // table or the complete new one.
            realm.commitTransaction();
        } catch (IOException e) {
            // A read error rolls back the delete and any rows copied so far.
            realm.cancelTransaction();
        }
    }

    void showHeader() {
        View header = navigationView.getHeaderView(0);
        TextView textViewHeaderUser = header.findViewById(R.id.textViewHeaderUser);
        TextView textViewHeaderEmail = header.findViewById(R.id.textViewHeaderEmail);
        ImageView imageViewHeaderCheck = header.findViewById(R.id.imageViewHeaderCheck);
        imageViewHeader = header.findViewById(R.id.imageViewHeader);
        // Members see their name, their email, the verified mark when phoneVerification is "1" and
        // their stored portrait, which they can tap to pick another. Guests get only the Guest
        // label.
        if (identification.equals("1")) {
            textViewHeaderUser.setText(sharedPreferences.getString("name", ""));
            textViewHeaderEmail.setText(sharedPreferences.getString("email", ""));
            imageViewHeaderCheck.setVisibility(sharedPreferences.getString("phoneVerification", "0").equals("1") ? View.VISIBLE : View.GONE);
            // Reuses the dialog callback to show the saved portrait. "0" shows the default account
            // icon.
            onComplete(sharedPreferences.getString("portrait", "0"));
            imageViewHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AccHeaderDialog().show(getFragmentManager(), "default");
                }
            });
        } else {
            textViewHeaderUser.setText(language.equals("0") ? "訪客" : "Guest");
            textViewHeaderEmail.setText("");
            imageViewHeaderCheck.setVisibility(View.GONE);
        }
    }

    void showSection(int id) {
        Fragment fragment;
        // Any id other than game, money and settings, including book, falls back to the book
        // section. id is reset so that section and the checked item match.
        if (id == R.id.nav_game) {
            fragment = new GameLeagFragment();
        } else if (id == R.id.nav_money) {
            fragment = new BuyItemFragment();
        } else if (id == R.id.nav_settings_and_support) {
            fragment = new ConfigFragment();
        } else {
            id = R.id.nav_book;
            fragment = new BookTabFragment();
        }
        section = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A book tab fragment left in content_tab is removed, so it does not remain after a
        // section switch. The next tab report then adds a fresh one.
        Fragment bookFragment = fragmentManager.findFragmentById(R.id.content_tab);
        if (bookFragment != null) {
            fragmentManager.beginTransaction().remove(bookFragment).commit();
        }
        fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
        MenuItem item = navigationView.getMenu().findItem(id);
        // If the section is missing from the inflated menu, the title and checked item stay
        // unchanged.
        if (item != null) {
            item.setChecked(true);
            setTitle(item.getTitle());
        }
        // Rebuilds the options menu so it matches the new section.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The account and person items start activities without changing the section. Every item
        // closes the drawer.
        if (id == R.id.nav_manage_account) {
            startActivity(new Intent(getApplicationContext(), AccManageActivity.class));
        } else if (id == R.id.nav_person) {
            startActivity(new Intent(getApplicationContext(), AccIntro2Activity.class));
        } else {
            showSection(id);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (section == R.id.nav_book) {
            getMenuInflater().inflate(R.menu.activity_main_playlist, menu);
        } else if (section == R.id.nav_game) {
            getMenuInflater().inflate(R.menu.activity_main_help, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.playlist) {
            Intent intent = new Intent(getApplicationContext(), BookTableActivity.class);
            // tabPosition picks the tab name sent to BookTableActivity. For example, 2 sends
            // "Digest".
            intent.putExtra("tab", tabs[tabPosition]);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.help) {
            startActivity(new Intent(getApplicationContext(), GameHelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteractionListener(int position) {
        tabPosition = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only an empty content_tab is filled. Reporting a new position while a tab fragment is
        // shown changes tabPosition but not the fragment.
        if (fragmentManager.findFragmentById(R.id.content_tab) == null) {
            // 0 gives A+, 1 gives 4U, and any other position gives Digest.
            Fragment fragment = position == 0 ? new BookAPlusFragment() : position == 1 ? new Book4UFragment() : new BookDigestFragment();
            fragmentManager.beginTransaction().replace(R.id.content_tab, fragment).commit();
        }
    }

    @Override
    public void onComplete(String portrait) {
        // portrait must be a decimal index from 0 to 10 into portraits. For example, "3" shows
        // portrait3.
        imageViewHeader.setImageResource(portraits[Integer.parseInt(portrait)]);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /** The settings section: layout fragment_config holds ConfigSettingFragment and ConfigSupportFragment. */
    public static class ConfigFragment extends Fragment {
        /**
         * The view is inflated without attaching it, and the fragment manager adds it to the
         * container.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_config, container, false);
        }
    }
}
