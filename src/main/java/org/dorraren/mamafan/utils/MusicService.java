/*
 * Plays one audio stream at a time through a bound binder. play releases any old player, then
 * prepares a new one asynchronously. onPrepared starts playback and a self-reposting progress
 * runnable on the main looper. That runnable sends a status message every 500 ms until pause,
 * completion, stop or destroy removes it. prepared guards the player controls, so calls made
 * before preparation or after stop do nothing.
 */
package org.dorraren.mamafan.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * 音乐播放服务：绑定后得到 MusicInterface；播放中每半秒向调用方的 Handler 发送
 * duration、currentPostion、percents（缓冲百分比），播完时发送 arg1 == 1 的消息
 */
public class MusicService extends Service {

	private static final int PERIOD = 500;

	private MediaPlayer player;
	private Handler handler;
	private boolean prepared;
	private int percent;
	private final Handler timer = new Handler(Looper.getMainLooper());

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Reposts itself after each send, so removing it from timer is the only way to stop
			// the updates.
			send(0);
			timer.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return new MusicBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system won't recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void send(int arg1) {
		if (handler == null || player == null || !prepared) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		Bundle bundle = new Bundle();
		bundle.putInt("duration", player.getDuration());
		// On completion the position is reported as the duration, so the progress reaches its end.
		bundle.putInt("currentPostion", arg1 == 1 ? player.getDuration() : player.getCurrentPosition());
		bundle.putInt("percents", percent);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void release() {
		// Stops the ticker before freeing the player, so no update reads a released player.
		timer.removeCallbacks(progress);
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private class MusicBinder extends Binder implements MusicInterface {

		public void play(String path, Handler handler) {
			release();
			MusicService.this.handler = handler;
			percent = 0;
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
					timer.post(progress);
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int p) {
					// Only stored here; it reaches the caller with the next tick.
					percent = p;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					timer.removeCallbacks(progress);
					send(1);
				}
			});
			try {
				player.setDataSource(path);
				player.prepareAsync();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		public void pause() {
			if (prepared && player.isPlaying()) {
				player.pause();
				timer.removeCallbacks(progress);
			}
		}

		public void continuePlay() {
			if (prepared && !player.isPlaying()) {
				player.start();
				// Removed first, so a resume never leaves two tickers posting.
				timer.removeCallbacks(progress);
				timer.post(progress);
			}
		}

		public void stop() {
			if (prepared) {
				player.stop();
			}
			release();
		}

		public void seekTo(int msec) {
			if (prepared) {
				player.seekTo(msec);
			}
		}
	}
}
