/*
 * Shows a full-screen, frameless splash with a background color and an image, optionally with
 * loading text in a chosen color. A factory stores the values in the arguments. onCreateView picks
 * the layout by whether a loading color was given, fills it and consumes touches, and onStart sets
 * the window animation. When no image resource is given, the image comes from the host activity,
 * which must then implement SplashDialogFragmentDrawableProvider.
 */
package com.talvetix.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvetix.dialoglibrary.R;

public class SplashDialogFragment extends DialogFragment {

    private static final String ARG_BACKGROUND_COLOR = "backgroundColor";
    private static final String ARG_IMAGE_RESOURCE = "imageResource";
    private static final String ARG_LOADING_COLOR = "loadingColor";

    /**
     * With no image resource stored, onCreateView asks the activity for the drawable.
     */
    public static SplashDialogFragment newInstance(int backgroundColor) {
        SplashDialogFragment splashDialogFragment = new SplashDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        splashDialogFragment.setArguments(args);
        return splashDialogFragment;
    }

    public static SplashDialogFragment newInstance(int imageResource, int backgroundColor) {
        SplashDialogFragment splashDialogFragment = new SplashDialogFragment();
        Bundle args = new Bundle(2);
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        args.putInt(ARG_IMAGE_RESOURCE, imageResource);
        splashDialogFragment.setArguments(args);
        return splashDialogFragment;
    }

    /**
     * Only this factory stores a loading color, and that is what selects the layout with the
     * loading text.
     */
    public static SplashDialogFragment newInstance(int imageResource, int backgroundColor, int loadingColor) {
        SplashDialogFragment splashDialogFragment = new SplashDialogFragment();
        Bundle args = new Bundle(3);
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        args.putInt(ARG_IMAGE_RESOURCE, imageResource);
        args.putInt(ARG_LOADING_COLOR, loadingColor);
        splashDialogFragment.setArguments(args);
        return splashDialogFragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no frame, and not cancelable, so a back press or an outside
        // touch does not dismiss it.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View rootView;
        // The test is containsKey rather than a value check, so any color, 0 included, selects the
        // loading layout.
        if (args.containsKey(ARG_LOADING_COLOR)) {
            rootView = inflater.inflate(R.layout.dialog_splash_loading, container, false);
            TextView loadingTextView = rootView.findViewById(R.id.dialogSplashLoading);
            loadingTextView.setTextColor(args.getInt(ARG_LOADING_COLOR));
        } else {
            rootView = inflater.inflate(R.layout.dialog_splash, container, false);
        }
        // Returning true consumes every touch on the splash.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // getInt would give 0 if the key were absent, but every factory stores a background color.
        rootView.setBackgroundColor(args.getInt(ARG_BACKGROUND_COLOR));

        if (args.containsKey(ARG_IMAGE_RESOURCE)) {
            ImageView splashImage = rootView.findViewById(R.id.splashImage);
            splashImage.setImageResource(args.getInt(ARG_IMAGE_RESOURCE));
        } else {
            try {
                ImageView splashImage = rootView.findViewById(R.id.splashImage);
                // The cast fails when the activity does not implement the provider; it is rethrown
                // with a message naming the activity.
                splashImage.setImageDrawable(((SplashDialogFragmentDrawableProvider) getActivity()).getSplashDialogFragmentDrawable());
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString()
                        + " must implement SplashDialogFragmentDrawableProvider.");
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Both are checked because getDialog() and getWindow() may return null.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.SplashDialogAnimationStyle);
        }
    }

    /**
     * The host activity implements this when no image resource is passed.
     */
    public interface SplashDialogFragmentDrawableProvider {
        Drawable getSplashDialogFragmentDrawable();
    }
}
