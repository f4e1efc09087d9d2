/*
 * Declares playback controls; play takes a media path and a Handler.
 */
package org.dorraren.mamafan.utils;

import android.os.Handler;

/**
 * 定义音乐播放接口
 * 
 */
public interface MusicInterface {

	void play(String path, Handler handler);

	void pause();

	void stop();

	void continuePlay();

	void seekTo(int msec);

}
