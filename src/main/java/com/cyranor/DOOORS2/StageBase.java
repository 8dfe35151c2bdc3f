/*
 * Base activity for stages: it sets up a fullscreen window, clears the stored item selection, and
 * pauses and resumes the GL view and ad view together with the activity. Subclasses set a
 * GLSurfaceView through the setContentView override and then call Addisplay to overlay the ad
 * layout. It also supplies the item-bar hit test selectitem, item bookkeeping in the stored item
 * section, and the centred-box hit test tap_check_fn used by stage touch handling. The back key
 * returns to MainActivity once Global.loading is 0.
 */
package com.cyranor.DOOORS2;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyranor.framework.XMLManager;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

public class StageBase extends Activity {
    /**
     * Created only by Addisplay and null until then, hence the null checks in onPause, onResume
     * and AdListener.
     */
    private ADG adg;
    /** The screen's GL view, paused and resumed with the screen. */
    private GLSurfaceView glView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.stage = this;
		// Setting loading to 1 makes the back key do nothing until it is cleared elsewhere.
		Global.loading = 1;

        new Thread().start();

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, which subclasses call after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        // Every stage starts with no item selected.
        XMLManager.write_xml("item", "selectitem", 0, this);

    }

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Only a GLSurfaceView is remembered; any other view leaves glView unchanged.
		if (view instanceof GLSurfaceView) {
			glView = (GLSurfaceView) view;
		}
	}

    public void Addisplay() {
        LayoutInflater inflater = this.getLayoutInflater();
        View adview = inflater.inflate(R.layout.main, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // addContentView layers the inflated layout over the existing content, so ad_container can
        // be found only after this call.
        addContentView(adview, layoutParams);

        // Bottom padding comes from the stored display/yohaku value.
        adview.setPadding(0, 0, 0, XMLManager.read_xml("display", "yohaku", this));
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_container);
        adg = new ADG(this);

        //広告枠ID
        adg.setLocationId("YOUR_LOCATION_ID");

        //広告枠サイズ
        adg.setAdFrameSize(ADG.AdFrameSize.SP);

        //広告取得結果の通知を受け取るリスナーを登録
        adg.setAdListener(new AdListener());

		// フォーカスがあたった場合の広告の自動リロードを指定します。trueでリロードを有効にします。
		adg.setReloadWithVisibilityChanged(false);

		//特定タイミングで広告をリロードするフラグを指定します。
		adg.setFillerRetry(false);

        //広告を追加
        layout.addView(adg);

        Log.d("ADGListener","ADG_Show");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (glView != null) {
			glView.onPause();
		}
		if (adg != null) {
			adg.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (glView != null) {
			glView.onResume();
		}
		if (adg != null) {
			adg.start();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While loading is nonzero the back press is consumed and ignored; key-up events go on
			// to super.
			if (Global.loading == 0) {
				Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
				Intent intent = new Intent(getApplication(), MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}


 public int selectitem(float x, float y, int itemNo,int get,int dest) {
		// Slot bounds indexed by itemNo, which must be 0–18 or the lookup throws. Each slot is 100
		// wide; item 4 spans x 392–492 in the row y 740–850.
		float[] item_x_min = {0f, 26f, 148f, 270f, 392f, 514f, 26f, 270f, 148f, 270f, 514f, 148f, 514f, 270f, 148f, 26f, 26f, 26f, 270f};
		float[] item_x_max = {0f, 126f, 248f, 370f, 492f, 614f, 126f, 370f, 248f, 370f, 614f, 248f, 614f, 370f, 248f, 126f, 126f, 126f, 370f};

		if ((y >= 740f)&&(y <= 850f)){
			if ((x >= item_x_min[itemNo])&&(x <= item_x_max[itemNo])){
				// Only an owned item (get equal to 1) responds: tapping the selected item resets
				// the selection to 0, and tapping any other item makes it the selection.
				if (get == 1) {
					if (dest == itemNo) {
						Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
						XMLManager.write_xml("item", "selectitem", 0, this);
					} else {
						Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
						XMLManager.write_xml("item", "selectitem", itemNo, this);
					}
				}
			}
		}
		// Returns dest unchanged; the new selection exists only in the stored selectitem value.
		return dest;
	}

 public int item_end(int itemNo) {
	 // Marks the item as 2 and resets the selection.
	 XMLManager.write_xml("item", "item" + itemNo, 2, this);
	 XMLManager.write_xml("item", "selectitem", 0, this);
	 return 0;
 }

 public int item_get_fn(int itemNo) {
	 Assets.sp.play(Assets.itemget, 1.0f, 1.0f, 0, 0, 1.0f);
	 XMLManager.write_xml("item", "item" + itemNo, 1, this);
	return 1;
}

public boolean tap_check_fn(float tap_x, float tap_y, float btn_x,
		float btn_y, float btn_x_size, float btn_y_size) {

	// Strict bounds around a centre: a button at 120,425 with size 140,270 accepts x in (50,190)
	// and y in (290,560), so a tap exactly on an edge misses.
	if ((tap_x > btn_x-btn_x_size/2)&&(tap_x < btn_x+btn_x_size/2)) {
		if ((tap_y > btn_y-btn_y_size/2)&&(tap_y < btn_y+btn_y_size/2)) {
			return true;
		}
	}
	return false;
}

/**
 * An inner class, so it can reach adg to retry.
 */
class AdListener extends ADGListener {

    private final static String _TAG = "ADGListener";

    @Override
    public void onReceiveAd() {
        Log.d(_TAG, "onReceiveAd");
    }

    @Override
    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode arg0) {
        Log.d(_TAG, "onFailedToReceiveAd");
        switch(arg0) {
            case EXCEED_LIMIT:
                // 1日の配信回数を超えた場合のエラー。
                break;
            case NEED_CONNECTION:
                // インターネットに接続出来ていない場合のエラー。
                break;
            case NO_AD:
                // 配信広告なしの場合のエラー。
                break;
            // Any error other than the three above requests a new ad from adg when adg exists.
            default:
                // 広告の取得を再度要求します。
                if (adg != null) {
                    adg.start();
                }
                break;
        }
    }

    @Override
    public void onOpenUrl() {
        Log.d(_TAG, "onOpenUrl");
    }
}
public void Analytics(int id) {
	}
}
