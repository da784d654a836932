/*
 * Shows a dialog with no title bar whose settings travel in its arguments Bundle, so a recreated
 * fragment rebuilds the same view. The listener is a plain field, not saved state, so it must be
 * set again after recreation. Picasso loads the image into the view asynchronously. Any dismissal
 * path reports through onDismiss: the close control, or back when cancelable.
 */
package com.quavaren.wallaby;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/**
 * The image splash ad: the image from its link on the background colour, with a close control in
 * the text colour. However it closes, the listener is told once.
 */
public class PrerollDialogFragment extends DialogFragment {

	/**
	 * Bundle keys shared by newInstance, which writes them, and by onCreate and onCreateView,
	 * which read them.
	 */
	private static final String ARG_IMAGE_LINK = "imageLink";
	private static final String ARG_CANCELABLE = "cancelable";
	private static final String ARG_BACKGROUND_COLOR = "backgroundColor";
	private static final String ARG_TEXT_COLOR = "textColor";

	public interface PrerollDialogListener {
		void onPrerollDialogClosed();
	}

	/**
	 * Not kept across recreation. It is cleared once it has been told of the dismissal.
	 */
	private PrerollDialogListener _listener;

	/**
	 * With cancelable true, back closes the dialog too.
	 */
	public static PrerollDialogFragment newInstance(String imageLink, boolean cancelable, int backgroundColor, int textColor) {
		PrerollDialogFragment fragment = new PrerollDialogFragment();
		Bundle args = new Bundle(4);
		args.putString(ARG_IMAGE_LINK, imageLink);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
		args.putInt(ARG_TEXT_COLOR, textColor);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(PrerollDialogListener listener) {
		_listener = listener;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Set in onCreate, before the dialog exists, so back and outside touches follow the
		// caller's flag from the start.
		setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		View rootView = inflater.inflate(R.layout.dialog_preroll, container, false);
		rootView.setBackgroundColor(args.getInt(ARG_BACKGROUND_COLOR));
		TextView close = rootView.findViewById(R.id.prerollClose);
		close.setTextColor(args.getInt(ARG_TEXT_COLOR));
		// Closing goes through dismiss, so the listener is told on the same path as any other
		// dismissal.
		close.setOnClickListener(v -> dismiss());
		ImageView image = rootView.findViewById(R.id.prerollImage);
		// Picasso fetches the link off the main thread and fills the view when the image arrives.
		Picasso.with(getContext()).load(args.getString(ARG_IMAGE_LINK)).into(image);
		return rootView;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// The field is cleared before the call, so a second onDismiss, even one set off inside the
		// listener, cannot report twice.
		PrerollDialogListener listener = _listener;
		_listener = null;
		if (listener != null) {
			listener.onPrerollDialogClosed();
		}
	}
}
