package com.talvetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.VideoView;

import com.talvetix.dialoglibrary.R;

/**
 * Plays the intent's video URI and finishes with RESULT_OK when it ends. With EXTRA_BUTTON_TEXT
 * a button with that text is shown; pressing it finishes with RESULT_BUTTON.
 */
public class VideoPlayerActivity extends Activity {

    public static final String EXTRA_BUTTON_TEXT = "com.talvetix.BUTTON_TEXT";
    public static final int RESULT_BUTTON = 1;

    /**
     * The intent that plays a DFP video link in this player.
     */
    public static Intent createDfpVideoIntent(Context context, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, VideoPlayerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setOnCompletionListener(mediaPlayer -> {
            setResult(RESULT_OK);
            finish();
        });
        videoView.setVideoURI(getIntent().getData());
        videoView.start();

        Button button = findViewById(R.id.videoButton);
        String buttonText = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);
        if (buttonText != null) {
            button.setText(buttonText);
            button.setOnClickListener(v -> {
                setResult(RESULT_BUTTON);
                finish();
            });
        } else {
            button.setVisibility(Button.GONE);
        }
    }
}
