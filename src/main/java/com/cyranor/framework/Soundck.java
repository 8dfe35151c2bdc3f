/*
 * Loads the sound resources a given stage needs into static fields of Assets before that stage
 * plays. The one static method first prepares five sounds shared by every stage, then switches on
 * the stage number to add that stage's own effects. Short effects go through Assets.sp.load, and
 * the value it returns is kept in an Assets field, while a few longer sounds become MediaPlayer
 * objects from MediaPlayer.create. Because every result lands in shared static fields, each call
 * overwrites only the fields its stage touches, and fields set by an earlier call stay as they
 * were.
 */
package com.cyranor.framework;

import android.content.Context;
import android.media.MediaPlayer;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.R;

public class Soundck {
	
	
	
	/**
	 * Assets.sp must already be assigned before this is called, since every path dereferences it.
	 * A stage value without a case, such as 0, 1, 61 or -3, reaches default and ends with only the
	 * five common sounds loaded.
	 */
	public static void soundcheck(int stage,Context con) { 
		
		// MediaPlayer.create builds a new player on each call, or returns null if the resource
		// cannot be prepared, so Assets.clear is replaced every time this method runs.
		Assets.clear = MediaPlayer.create(con, R.raw.clear);
		
		// These four loads run before the switch, so every stage has them whatever case follows.
		// The last argument, 1, is the same on every load in this method.
		Assets.kacya = Assets.sp.load(con, R.raw.kacya, 1);
		Assets.dondon = Assets.sp.load(con, R.raw.doaakanai, 1);
		Assets.itemget = Assets.sp.load(con, R.raw.getitem, 1);
		Assets.sentaku = Assets.sp.load(con, R.raw.sentaku, 1);
		
		// Each case adds to the common set. Several cases assign the same field (puni, tap_f,
		// onoff, gaa), so such a field holds whatever the latest call loaded. For example, stage 7
		// followed by stage 2 leaves both puni from stage 7 and tap_f from stage 2 set.
		switch (stage) {
		// Negative stage numbers share the switch with level numbers: -2 adds only delete, and -1
		// adds endsound as a MediaPlayer and hanabi through Assets.sp.
		case -2:
			
			Assets.delete = Assets.sp.load(con, R.raw.delete, 1);
			
			break;
			
		case -1:
			// Like clear, endsound is a MediaPlayer object rather than a value returned by
			// Assets.sp.load.
			Assets.endsound = MediaPlayer.create(con, R.raw.endsound);
			Assets.hanabi  =Assets.sp.load(con, R.raw.hanabi, 1);
			
			break;
			
		case 2:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			break;
			
		case 3:
			// Every stage that needs gaa builds a new MediaPlayer from the shaa resource and
			// overwrites the field.
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 4:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.bosu = Assets.sp.load(con, R.raw.kokon, 1);
			Assets.neji = Assets.sp.load(con, R.raw.nejimawashi, 1);
			break;
			
		case 5:
			Assets.ball_tap = Assets.sp.load(con, R.raw.ball2, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 6:
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.garasukon = Assets.sp.load(con, R.raw.garasukon, 1);
			break;
			
		case 7:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 8: 
			Assets.pi_pi = Assets.sp.load(con, R.raw.pi, 1);
			Assets.gattann = Assets.sp.load(con, R.raw.gattan, 1);
			Assets.obake = Assets.sp.load(con, R.raw.obakevoice, 1);
			break;
			
		case 9:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 10:
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 11:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			// Stage 11 loads the fire resource as a MediaPlayer into bou, while stages 19, 27, 31,
			// 40 and 45 load the same resource through Assets.sp into bou_sp. The two fields are
			// filled independently.
			Assets.bou = MediaPlayer.create(con, R.raw.fire);
			Assets.garasukon = Assets.sp.load(con, R.raw.garasukon, 1);
			break;
			
		case 12:
			Assets.gattann = Assets.sp.load(con, R.raw.gattan, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 13: 
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 14: 
			Assets.ball_tap = Assets.sp.load(con, R.raw.ball2, 1);
			break;
			
		case 15:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			// Stage 15 is the only case that loads shaa both ways: gaa_sp gets the Assets.sp
			// result and gaa gets a MediaPlayer from the same resource.
			Assets.gaa_sp = 	Assets.sp.load(con, R.raw.shaa, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 16:
			Assets.pyoiiin = Assets.sp.load(con, R.raw.pyoiiin, 1);
			Assets.neji = Assets.sp.load(con, R.raw.nejimawashi, 1);
			break;
			
		case 17:
			Assets.burash = Assets.sp.load(con, R.raw.sasaaa, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 18:
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		case 19: Assets.bou_sp = Assets.sp.load(con, R.raw.fire, 1); 	break;
			
		case 20:
			Assets.burash = Assets.sp.load(con, R.raw.sasaaa, 1);
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.bosu = Assets.sp.load(con, R.raw.kokon, 1);
			Assets.waterin = Assets.sp.load(con, R.raw.waterin, 1);
			Assets.powawa = Assets.sp.load(con, R.raw.powawa, 1);
			break;
			
		case 21:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 22:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 23: 
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 24:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 25:
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.otiru = Assets.sp.load(con, R.raw.ochiru, 1);
			Assets.uuiinn = Assets.sp.load(con, R.raw.uuiinn, 1);
			break;
			
		case 26:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.burash = Assets.sp.load(con, R.raw.sasaaa, 1);
			break;
			
		case 27:
			Assets.bou_sp = Assets.sp.load(con, R.raw.fire, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		case 28:
			Assets.kooon = Assets.sp.load(con, R.raw.kooon, 1);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		case 29:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 30:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.poin = Assets.sp.load(con, R.raw.poin, 1);
			break;
			
		case 31:
			Assets.ropecut = Assets.sp.load(con, R.raw.ropecut, 1);
			Assets.gattann = Assets.sp.load(con, R.raw.gattan, 1);
			Assets.waterin = Assets.sp.load(con, R.raw.waterin, 1);
			Assets.bou_sp = Assets.sp.load(con, R.raw.fire, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 32:
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			Assets.wind2 = Assets.sp.load(con, R.raw.wind2, 1);
			break;
			
		case 33:
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		case 34:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.gattann = Assets.sp.load(con, R.raw.gattan, 1);
			Assets.neji = Assets.sp.load(con, R.raw.nejimawashi, 1);
			break;
			
		case 35:
			Assets.garasukon = Assets.sp.load(con, R.raw.garasukon, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 36:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			break;
			
		case 37:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			Assets.burash = Assets.sp.load(con, R.raw.sasaaa, 1);
			break;
			
		case 38:
			// haguruma is set only for stage 38. Besides clear, endsound, gaa and bou, it is the
			// only field built with MediaPlayer.create.
			Assets.haguruma = MediaPlayer.create(con, R.raw.haguruma);
			Assets.gakoon= Assets.sp.load(con, R.raw.gakoon, 1);
			Assets.shakin= Assets.sp.load(con, R.raw.shakin, 1);
			Assets.bosu = Assets.sp.load(con, R.raw.kokon, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 39:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		// Stage 40 loads the most of any case, seven in all: six through Assets.sp and one
		// MediaPlayer.
		case 40:
			Assets.garasukon = Assets.sp.load(con, R.raw.garasukon, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.ropecut = Assets.sp.load(con, R.raw.ropecut, 1);
			Assets.neji = Assets.sp.load(con, R.raw.nejimawashi, 1);
			Assets.goton = Assets.sp.load(con, R.raw.goton, 1);
			Assets.kann = Assets.sp.load(con, R.raw.kann, 1);
			Assets.bou_sp = Assets.sp.load(con, R.raw.fire, 1);
			break;
			
		case 41:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.kann = Assets.sp.load(con, R.raw.kann, 1);
			break;
			
		case 42:
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.bosu = Assets.sp.load(con, R.raw.kokon, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 43:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			break;
			
		case 44:         Assets.gaa = MediaPlayer.create(con, R.raw.shaa);				break;				
																					
		case 45:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.hanabiset = Assets.sp.load(con, R.raw.hanabiset, 1);
			Assets.bou_sp = Assets.sp.load(con, R.raw.fire, 1);
			Assets.ropecut = Assets.sp.load(con, R.raw.ropecut, 1);
			Assets.pyoiiin = Assets.sp.load(con, R.raw.pyoiiin, 1);
			Assets.garasukon = Assets.sp.load(con, R.raw.garasukon, 1);
			break;
			
		case 46:         Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);				break;	
		case 47:       Assets.wahhh = Assets.sp.load(con, R.raw.wahhh, 1);				break;	
		// Stages 48, 49, 51 and 57 each load only puni on top of the common set, as separate cases
		// with identical bodies.
		case 48:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 49:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 50:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.gattann = Assets.sp.load(con, R.raw.gattan, 1);
			Assets.mhopen = Assets.sp.load(con, R.raw.mhopen, 1);
			Assets.cyakuchi = Assets.sp.load(con, R.raw.cyakuchi, 1);
			Assets.wind2 = Assets.sp.load(con, R.raw.wind2, 1);
			break;
			
		case 51:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 52:
			Assets.neji = Assets.sp.load(con, R.raw.nejimawashi, 1);
			Assets.onoff = Assets.sp.load(con, R.raw.onoff, 1);
			break;
			
		case 53:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			Assets.bosu = Assets.sp.load(con, R.raw.kokon, 1);
			break;
			
		case 54:
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 55:
			Assets.ball_tap = Assets.sp.load(con, R.raw.ball2, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			Assets.ropecut = Assets.sp.load(con, R.raw.ropecut, 1);
			break;
			
		// Stage 56 puts three loads on one line. nnnun and sakebi are set by no other case.
		case 56: Assets.nnnun = Assets.sp.load(con, R.raw.nnnun, 1);  Assets.sakebi = Assets.sp.load(con, R.raw.sakebi, 1); Assets.puni = Assets.sp.load(con, R.raw.nechi, 1); 		break;
		case 57:
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 58:  
			Assets.machinegun= Assets.sp.load(con, R.raw.machinegun, 1);
			Assets.pariiinn = Assets.sp.load(con, R.raw.pariiinn, 1);
			Assets.gaa = MediaPlayer.create(con, R.raw.shaa);
			Assets.gakoon= Assets.sp.load(con, R.raw.gakoon, 1);
			Assets.puni = Assets.sp.load(con, R.raw.nechi, 1);
			break;
			
		case 59:
			Assets.waterin = Assets.sp.load(con, R.raw.waterin, 1);
			Assets.tap_f = Assets.sp.load(con, R.raw.fultu, 1);
			break;
			
		// step is loaded only for stage 60, the highest stage that has a case.
		case 60:  Assets.step = Assets.sp.load(con, R.raw.step, 1);	break;
		
		// A stage without a case leaves every stage-specific field untouched, holding whatever an
		// earlier call stored.
		default:
			break;
		}
		
	}

	
	
}
