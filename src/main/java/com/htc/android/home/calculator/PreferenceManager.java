/*
 * Stores the calculator's saved state as one string in a private SharedPreferences file. The
 * getter and setter read and replace that single value.
 */
package com.htc.android.home.calculator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the calculator's last state, "isResult;isError;text", across detach and attach.
 */
class PreferenceManager {
    private static final String PREFS_NAME = "calculator_widget";
    private static final String KEY_INPUT_AND_RESULT = "input_and_result_flag";

    private final SharedPreferences mPreferences;

    PreferenceManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String getInputAndResultFlag() {
        // Returns an empty string when nothing has been saved yet.
        return mPreferences.getString(KEY_INPUT_AND_RESULT, "");
    }

    void setInputAndResultFlag(String flag) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate read sees the new flag.
        mPreferences.edit().putString(KEY_INPUT_AND_RESULT, flag).apply();
    }
}
