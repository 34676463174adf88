package com.bellevik.pete.amc;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: compile-only placeholder, replaced by its issue.
public class GameLeagActivity extends AppCompatActivity {
}
