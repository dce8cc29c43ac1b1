/*
 * Plays one stream. startStreaming makes a new MediaPlayer on the parsed address and prepares it
 * in the background, the prepared callback starts playback, and interrupt releases that player.
 */
package com.obmeren.policer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Streams one address through MediaPlayer: it starts once prepared and plays until interrupted.
 */
public class StreamingMediaPlayer {
	private Context context;
	/**
	 * Package-private so the tests can read this player's Robolectric shadow state.
	 */
	MediaPlayer mediaPlayer;

	public StreamingMediaPlayer(Context context) {
		this.context = context;
	}

	public void startStreaming(String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(context, Uri.parse(mediaUrl));
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// Returns at once; playback begins only when onPrepared runs, so callers are not blocked
		// while the address is being reached.
		mediaPlayer.prepareAsync();
	}

	public void interrupt() {
		// release also stops the playback
		mediaPlayer.release();
	}
}
