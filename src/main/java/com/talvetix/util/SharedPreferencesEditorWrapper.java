/*
 * Wraps a SharedPreferences.Editor so that edits can be chained. Each put, remove and clear call
 * forwards to the held editor and returns this same wrapper. The edits take effect only when apply
 * or commit is called. apply uses the editor's asynchronous apply on Gingerbread and later, and a
 * blocking commit before that. getEditor exposes the underlying editor for calls the wrapper does
 * not cover.
 */
package com.talvetix.util;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPreferencesEditorWrapper {
    private final SharedPreferences.Editor _editor;
    public SharedPreferencesEditorWrapper(SharedPreferences.Editor editor) {
        _editor = editor;
    }

    /**
     * Before Gingerbread the editor has no apply method, so commit is called instead and its
     * boolean result is dropped.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD) public void apply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            _editor.apply();
        } else {
            _editor.commit();
        }
    }

    public SharedPreferencesEditorWrapper clear() {
        _editor.clear();
        return this;
    }

    public boolean commit() {
        return _editor.commit();
    }

    public SharedPreferencesEditorWrapper putBoolean(String key, boolean value) {
        _editor.putBoolean(key, value);
        return this;
    }

    public SharedPreferencesEditorWrapper putFloat(String key, float value) {
        _editor.putFloat(key, value);
        return this;
    }

    public SharedPreferencesEditorWrapper putInt(String key, int value) {
        _editor.putInt(key, value);
        return this;
    }

    public SharedPreferencesEditorWrapper putLong(String key, long value) {
        _editor.putLong(key, value);
        return this;
    }

    public SharedPreferencesEditorWrapper putString(String key, String value) {
        _editor.putString(key, value);
        return this;
    }

    public SharedPreferencesEditorWrapper remove(String key) {
        _editor.remove(key);
        return this;
    }

    public SharedPreferences.Editor getEditor() {
        return _editor;
    }
}
