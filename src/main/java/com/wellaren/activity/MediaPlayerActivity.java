/*
 * Shows the title held by MediaManager and plays its URL with a MediaPlayer owned by this
 * activity. prepareAsync keeps the main thread free, the prepared callback starts playback, and
 * onDestroy releases the player.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.MediaManager;

/** Plays MediaManager's media and shows its title. */
public class MediaPlayerActivity extends AppCompatActivity {
	private final MediaPlayer player = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
		TextView title = new TextView(this);
		title.setText(media.getTitle());
		setContentView(title);
		// A data source that can't be set is logged, and only the title stays on screen.
		try {
			player.setDataSource(media.getUrl());
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer preparedPlayer) {
					preparedPlayer.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Released before super so the player's resources don't outlive the activity.
		player.release();
		super.onDestroy();
	}
}
