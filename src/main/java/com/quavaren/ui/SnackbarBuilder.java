/*
 * Wraps a Material Snackbar made at construction so callers can restyle its message text and then
 * take the finished Snackbar from build().
 */
package com.quavaren.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarBuilder {
	private final Snackbar _snackbar;

	public SnackbarBuilder(@NonNull View view, @NonNull CharSequence text,
	                       @BaseTransientBottomBar.Duration int duration) {
		_snackbar = Snackbar.make(view, text, duration);
	}

	public SnackbarBuilder setTextColor(@ColorInt int color) {
		// Finds the message view by the Material library's snackbar_text id. The instanceof check
		// leaves the colour unchanged if that view is missing or is not a TextView.
		View view = _snackbar.getView().findViewById(R.id.snackbar_text);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
		return this;
	}

	public Snackbar build() {
		return _snackbar;
	}
}
