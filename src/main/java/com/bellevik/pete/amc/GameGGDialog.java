package com.bellevik.pete.amc;

import android.app.DialogFragment;

// SKELETON: compile-only placeholder, replaced by its issue.
public class GameGGDialog extends DialogFragment {
}
