/*
 * Runnable that reads the title and description typed into the post activity and passes them to
 * VideoPoster.post. With them go the activity's movie path, score, category, metadata, share flags
 * and camera, mic and secret-mode flags, and the result is sent to a PostVideoCallback that wraps
 * this task.
 */
package com.melvodor.lobi.sdk.rec.activity;

import com.melvodor.lobi.libnakamap.rec.post.VideoPoster;

class PostVideoTask implements Runnable {
    final RecPostVideoActivity activity;

    PostVideoTask(RecPostVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String title = this.activity.mTitleEditText.getInputText().toString();
        String description = this.activity.mDescriptionEditText.getInputText().toString();
        // mTryPost is set before posting, so it is already true while post runs.
        this.activity.mTryPost = true;
        // The camera, mic and secret-mode fields are Boolean objects, and booleanValue() throws
        // NullPointerException if any is null.
        VideoPoster.post(this.activity.mMovieFile.getAbsolutePath(), title, description, this.activity.mPostScore, this.activity.mPostCategory, this.activity.mPostMetadata,
                this.activity.mShareWithFacebook, this.activity.mShareWithTwitter, this.activity.mShareWithYoutube, this.activity.mShareWithNicovideo, this.activity.mVideoUsingCamera.booleanValue(),
                this.activity.mVideoUsingMic.booleanValue(), this.activity.mSecretMode.booleanValue(), new PostVideoCallback(this));
    }
}
