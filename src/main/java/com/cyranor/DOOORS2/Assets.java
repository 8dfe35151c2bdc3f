/*
 * Holds the sounds every screen shares, as static fields: one SoundPool that short effects play
 * through, the ids of the sounds loaded into it, and MediaPlayer instances for longer tracks.
 */
package com.cyranor.DOOORS2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Sounds: the pool and the ids that Soundck loads into it, and the players it creates.
 */
public class Assets {
	/**
	 * At most 10 sounds play at once; each int field below is an id passed to its play method.
	 */
	public static SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

	public static MediaPlayer clear;
	public static MediaPlayer endsound;
	public static MediaPlayer gaa;
	public static MediaPlayer bou;
	public static MediaPlayer haguruma;

	public static int kacya, dondon, itemget, sentaku, delete, hanabi;
	public static int tap_f, bosu, neji, ball_tap, garasukon, puni, pi_pi, gattann, obake;
	public static int gaa_sp, pyoiiin, burash, onoff, bou_sp, waterin, powawa, otiru, uuiinn;
	public static int kooon, poin, ropecut, wind2, gakoon, shakin, goton, kann, hanabiset;
	public static int wahhh, mhopen, cyakuchi, nnnun, sakebi, machinegun, pariiinn, step;
}
