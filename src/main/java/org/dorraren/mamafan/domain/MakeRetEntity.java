/*
 * Response whose ret object groups three RetEntity lists: images, music and sounds.
 */
package org.dorraren.mamafan.domain;

import java.util.ArrayList;

/** 剪辑素材：ret 中图片、音乐、录音三个列表 */
public class MakeRetEntity {
	private Ret ret;

	public Ret getRet() {
		return ret;
	}

	/**
	 * Static, so it needs no outer instance; each getter returns null when its list is missing.
	 */
	public static class Ret {
		private ArrayList<RetEntity> img;
		private ArrayList<RetEntity> music;
		private ArrayList<RetEntity> sounds;

		public ArrayList<RetEntity> getImg() {
			return img;
		}

		public ArrayList<RetEntity> getMusic() {
			return music;
		}

		public ArrayList<RetEntity> getSounds() {
			return sounds;
		}
	}
}
