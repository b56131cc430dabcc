/*
 * Reads the link and closes with a toast when it is missing; otherwise streams it in a VideoView
 * with playback controls, starting at once.
 */
package com.dev.agenthub.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.obbevo.impact.huluser.R;

/**
 * Plays the video at the URL in the "videoFileName" extra (the emergency message's video link).
 */
public class VideoStreamingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoLink = getIntent().getStringExtra("videoFileName");
		if (videoLink == null) {
			Toast.makeText(this, "No video", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The layout is set only after the check, so a missing link never inflates it.
		setContentView(R.layout.activity_video_streaming);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		// Anchoring places the controls over the video view.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(videoLink));
		videoView.requestFocus();
		videoView.start();
	}
}
