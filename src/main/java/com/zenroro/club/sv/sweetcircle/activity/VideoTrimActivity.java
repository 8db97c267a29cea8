/*
 * Shows the cover of the video named by the "path" extra and waits for a tap. Back closes the
 * screen with no result set, so the caller receives RESULT_CANCELED. "完成" reads the file's
 * duration and returns the incoming extras with a "duration" extra added. duration is the only
 * helper, and it runs once per confirm tap.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.util.CommonUtil;

/**
 * Confirms a picked video for a moment (extras path, width, height) and hands it back with its
 * duration in milliseconds. The video is kept whole: no video codec is at hand to cut it, so
 * "完成" takes it as picked.
 */
public class VideoTrimActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        final String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.top_title)).setText(R.string.sweet_circle_video);
        CommonUtil.loadCenterCropImage(this, path, R.drawable.default_newblogface, (ImageView) findViewById(R.id.video_trim_cover));
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.video_trim_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the launch intent carries path, width and height back unchanged, so the
                // caller gets every extra it sent plus duration.
                Intent data = new Intent(getIntent());
                data.putExtra("duration", duration(path));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Yields the length in milliseconds from the file's metadata. It yields 0 when the key is
     * absent, when setDataSource rejects the path, or when Long.parseLong fails, because its
     * NumberFormatException is a RuntimeException and lands in the catch.
     */
    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs in finally under its own catch, so the retriever is freed on every path
            // and a failure there cannot replace the value already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
