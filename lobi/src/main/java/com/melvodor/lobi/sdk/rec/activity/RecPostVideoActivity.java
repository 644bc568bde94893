package com.melvodor.lobi.sdk.rec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.CustomEditText;
import com.melvodor.lobi.sdk.rec.R;

import java.io.File;

/**
 * Posts a recorded movie: the title and description the player writes, with the score, category,
 * metadata, share and secret flags the game gave in the intent.
 */
public class RecPostVideoActivity extends Activity {
	CustomEditText mTitleEditText;
	CustomEditText mDescriptionEditText;
	TextView mError;
	File mMovieFile;
	long mPostScore;
	String mPostCategory;
	String mPostMetadata;
	boolean mShareWithFacebook;
	boolean mShareWithTwitter;
	boolean mShareWithYoutube;
	boolean mShareWithNicovideo;
	Boolean mVideoUsingCamera;
	Boolean mVideoUsingMic;
	Boolean mSecretMode;
	/** A post is under way; the post button waits for its end. */
	boolean mTryPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMovieFile = new File(intent.getStringExtra("movie_file"));
		mPostScore = intent.getLongExtra("post_score", 0);
		mPostCategory = intent.getStringExtra("post_category");
		mPostMetadata = intent.getStringExtra("post_metadata");
		mShareWithFacebook = intent.getBooleanExtra("share_facebook", false);
		mShareWithTwitter = intent.getBooleanExtra("share_twitter", false);
		mShareWithYoutube = intent.getBooleanExtra("share_youtube", false);
		mShareWithNicovideo = intent.getBooleanExtra("share_nicovideo", false);
		mVideoUsingCamera = intent.getBooleanExtra("video_using_camera", false);
		mVideoUsingMic = intent.getBooleanExtra("video_using_mic", false);
		mSecretMode = intent.getBooleanExtra("secret_mode", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleEditText = new CustomEditText(this);
		mDescriptionEditText = new CustomEditText(this);
		mTitleEditText.setHint(R.string.edit_title);
		mDescriptionEditText.setHint(R.string.lobi_comment);
		mError = new TextView(this);
		mError.setTextColor(0xFFC62828);
		Button post = new Button(this);
		post.setText(R.string.lobisdk_rec);
		post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mTryPost) {
					mError.setText("");
					new PostVideoTask(RecPostVideoActivity.this).run();
				}
			}
		});
		root.addView(mTitleEditText);
		root.addView(mDescriptionEditText);
		root.addView(post);
		root.addView(mError);
		setContentView(root);
	}
}
