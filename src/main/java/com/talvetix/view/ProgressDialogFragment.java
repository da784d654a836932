/*
 * Shows a titled AlertDialog holding one ProgressBar and lets the host update its maximum,
 * progress and indeterminate state at any time. Each setter stores its value in a field and also
 * pushes it to the bar once the bar exists. onCreateDialog copies the stored values onto the newly
 * inflated bar, so calls made before or after the dialog is built both take effect.
 */
package com.talvetix.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.talvetix.dialoglibrary.R;

public class ProgressDialogFragment extends DialogFragment {
    
    private ProgressBar _progressBar;

    private ProgressDialogFragmentListener _listener;
    
    /**
     * These defaults apply when the setters are not called before the bar is created: progress 0
     * of 100, determinate.
     */
    private int _max = 100;
    private int _progress = 0;
    private boolean _isIndeterminate = false;

    public interface ProgressDialogFragmentListener {
        void onCancelled(ProgressDialogFragment progressDialogFragment);
    }
    
    /**
     * title is a string resource id passed straight to setTitle.
     */
    public static ProgressDialogFragment newInstance(int title) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    public void setListener(ProgressDialogFragmentListener listener) {
        this._listener = listener;
    }
    
    public void setMax(int max) {
        this._max = max;
        // The bar is null until onCreateDialog inflates it; the field keeps the value until then.
        if (this._progressBar != null) {
            this._progressBar.setMax(max);
        }
    }
    
    public void setProgress(int progress) {
        this._progress = progress;
        if (this._progressBar != null) {
            this._progressBar.setProgress(progress);
        }
    }
    
    public void setIndeterminate(boolean indeterminate) {
        this._isIndeterminate = indeterminate;
        if (this._progressBar != null) {
            this._progressBar.setIndeterminate(indeterminate);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = null;
        if (getTheme() == 0) {
            context = getContext();
        } else {
            context = new ContextThemeWrapper(getContext(), getTheme());
        }
        
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because it becomes the dialog's whole content through setView.
        this._progressBar = (ProgressBar) inflater.inflate(R.layout.dialog_fragment_progress, null);
        this._progressBar.setMax(this._max);
        this._progressBar.setProgress(this._progress);
        this._progressBar.setIndeterminate(this._isIndeterminate);
        
        return new AlertDialog.Builder(context).setView(this._progressBar)
                .setTitle(getArguments().getInt("title"))
                .create();
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside touch lands here, and the listener is told if one is set.
        if (_listener != null) {
            _listener.onCancelled(this);
        }
    }

}
