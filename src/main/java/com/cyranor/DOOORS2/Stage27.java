/*
 * Runs stage 27 as an Android activity with a Stage27R renderer in a GLSurfaceView; onCreate marks
 * items 4, 6, 9 and 10 as held and item 11 as not held. Touch handling is a state machine on the
 * renderer's stage_state. State 0 holds the door and five fire points, and side taps switch to
 * state 1 or 2. In states 1 and 2, dragging moves obj_pos_left or obj_pos_right, and a tap on the
 * bottom area returns to state 0. The door opens when fire_lock is 3, and clearing saves progress
 * and posts a delayed start of Stage28 that onDestroy cancels.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage27R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage27 extends StageBase implements SensorEventListener {
	protected static final double RAD2DEG=180 / Math.PI;
	GLSurfaceView mGLSurfaceView;
	
    private Stage27R mRenderer;
    private int clearstage;
    private final Handler handler = new Handler();
    /**
     * soundallow lets a drag play the sliding sound once. It is set on each down in states 1 and
     * 2, and cleared when the sound plays or the finger lifts.
     */
    private int clearnow=0,soundallow;
    private int stageNum=27;
    /**
     * tapy holds the y of the last move event that landed on the dragged object; each move adds
     * the difference since then.
     */
    private float tapy;

    static final int MULTI_TOUCH_MAX = 5;
    private float[] x = new float[10],
            		y = new float[10];
    /**
     * taphold is 0 for no drag, 1 for dragging obj_pos_left in state 1 and 2 for dragging
     * obj_pos_right in state 2. ACTION_UP resets it.
     */
    private int taphold=0;  
    /**
     * Four parallel arrays: entry k of each is passed as the region arguments for fire point k,
     * with k from 0 to 4 indexing the renderer's fire_state.
     */
    private float[] fire_point_X={320,84,200,460,556};
    private float[] fire_point_Y={650,610,550,550,610};
    private float[] fire_point_X_size={120,100,100,100,100};
    private float[] fire_point_Y_size={140,140,120,120,140};
	
    SensorManager sensorManager;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		clearstage=XMLManager.read_xml("conf","clearstage",this);
		
		/*----各UIオブジェクトの作成----*/
		mRenderer = new Stage27R(this);
		GLSurfaceView surfaceView = new GLSurfaceView(this); 
		surfaceView.setRenderer(mRenderer); 
		setContentView(surfaceView);
		
	    Addisplay();
	    Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);

		XMLManager.write_xml("item", "item4", 1,this);
		XMLManager.write_xml("item", "item6", 1,this);
		XMLManager.write_xml("item", "item9", 1,this);
		XMLManager.write_xml("item", "item10", 1,this);
		// item11 is reset to 0 at every start, so it has to be picked up again in state 2.
		XMLManager.write_xml("item", "item11", 0,this);
		
		/*加速度センサーの取得*/
		initSensor();
	}
	
	
	/*===========加速度センサー(ここから2)===========*/

	private final Runnable nextstage = new Runnable() {
		public void run() {
	
			// Started one second after the clear through the handler; finish closes this stage.
			Intent intent = new Intent(getApplication(), Stage28.class);
			startActivity(intent);
			finish();
		}
	};
	
	float[] rotationMatrix =new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic =new float[3];
	float[] attitude = new float[3];
	
 //センサーマネージャの取得
 protected void initSensor() {
     sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
 }

 public void onResume(){
     super.onResume();
     //センサーのリスナー登録
     sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
     sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
 }

 @Override
 public void onDestroy() {
     // Cancels a pending start of Stage28 if the activity is destroyed during the delay.
     handler.removeCallbacks(nextstage);
     super.onDestroy();
 }

 public void onPause(){
     super.onPause();
     //センサーのリスナー解除
     sensorManager.unregisterListener(this);
 }

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {

}

@Override
public void onSensorChanged(SensorEvent event) {

  switch(event.sensor.getType()){
  case Sensor.TYPE_ACCELEROMETER: //加速度センサーの値
      gravity=event.values.clone();

      break;

  case Sensor.TYPE_MAGNETIC_FIELD: //磁気センサーの値

      break;

  }
  
  //タブレットではX軸とY軸を入れ替える
  if(Global.tablet==1 && event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
	   float tmp=gravity[0];
	   gravity[0]=gravity[1];
	   gravity[1]=tmp;
  }
}


 
 /*===========加速度センサーここまで===========*/
	
	
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        int pointerIndex = ((MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int i = 0; i < pointCount; i++) {
            if (i < MULTI_TOUCH_MAX && mRenderer.loaded==1) {
                // Maps raw pixels to 640x960. For example, with offset 0 and width 1280, x=640
                // becomes 320.
                x[i] = (event.getX(i)-Global.mOffsetX)/Global.mWidth * 640 ;
                y[i] = (event.getY(i)-Global.mOffsetY)/Global.mHeight * 960 ;
            }
       
        switch (action & MotionEvent.ACTION_MASK) {   
        case MotionEvent.ACTION_DOWN:  
            Log.i("tag", "Touch Down count=" + pointCount
                    + ", id=" + pointerIndex);
        	// The current view decides how a tap is handled.
        	switch(mRenderer.stage_state){
        	case 0:
        		// The door is only checked when neither side region was hit.
        		if(tap_check_fn(x[i],y[i],120,364,140,100)){
       			Assets.sp
				.play(Assets.sentaku, 1, 1, 0, 0, 1);
       			mRenderer.stage_state=1;
       		}else if(tap_check_fn(x[i],y[i],520,364,140,100)){
       			Assets.sp
				.play(Assets.sentaku, 1, 1, 0, 0, 1); 
       			mRenderer.stage_state=2;
       		}else
       		if(y[i]>280 && y[i]<=570 && x[i]>240 && x[i]<=400){
            	// The door opens only once the renderer's fire_lock is 3.
            	if(mRenderer.opendoor==0 && mRenderer.fire_lock==3){
               	Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
                mRenderer.opendoor=1;
               }else if(mRenderer.opendoor==1 && clearnow==0){
       			clearnow=1;
       			Assets.clear.start();
       			if(clearstage<stageNum){
       			XMLManager.write_xml("conf", "clearstage", stageNum,this);
       			}
       			handler.postDelayed(nextstage,1000);
               }else if(mRenderer.opendoor==0 || mRenderer.opendoor==1){
               	Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1); 
               }
       	}	
        		// With item 11 selected, tapping an unlit point (fire_state 0) sets it to 1, and
        		// item 6 turns 1 back to 0. All five points are checked, so overlapping regions
        		// can change together.
        		if(mRenderer.selectitem==11){
        			for(int k=0;k<5;k++){
        				if(tap_check_fn(x[i],y[i],fire_point_X[k],fire_point_Y[k],fire_point_X_size[k],fire_point_Y_size[k])){
        					if(mRenderer.fire_state[k]==0){
              			Assets.sp.play(Assets.bou_sp, 1, 1, 0, 0, 1); 
              			mRenderer.fire_state[k]=1;
        					}
        				}
        				}
        			}
        		if(mRenderer.selectitem==6){
        			for(int k=0;k<5;k++){
        				if(tap_check_fn(x[i],y[i],fire_point_X[k],fire_point_Y[k],fire_point_X_size[k],fire_point_Y_size[k])){
        					if(mRenderer.fire_state[k]==1){
              			Assets.sp.play(Assets.bou_sp, 1, 1, 0, 0, 1); 
              			mRenderer.fire_state[k]=0;
        					}
        				}
        				}
        			}  
        		
        		
        		break;
        	case 1://タンス状態
        		// The bottom area, x in (220,420] and y in (620,720], returns to the main view.
        		if(y[i]>620 && y[i]<=720 && x[i]>220 && x[i]<=420){
					mRenderer.stage_state=0;
					Assets.sp
					.play(Assets.sentaku, 1, 1, 0, 0, 1);  
        		}
        		
        		// Arms the sliding sound for the next drag in this view.
        		soundallow=1;						
        		break;
        		
        	case 2://玄関状態
        		// Item 11 can be picked up only when obj_pos_right is at most 280, within its 250
        		// to 360 clamp. Once item_get_fn returns nonzero, the item11==0 check blocks
        		// further pickups.
        		if(mRenderer.obj_pos_right<=280){
        		if(mRenderer.item11==0){
        			if(tap_check_fn(x[i],y[i],320,404,120,100)){
        				mRenderer.item11=item_get_fn(11);
        			}
        		}
        	}
        		if(y[i]>620 && y[i]<=720 && x[i]>220 && x[i]<=420){
					mRenderer.stage_state=0;
					Assets.sp
					.play(Assets.sentaku, 1, 1, 0, 0, 1);  
        		}
        		
        		soundallow=1;						
        		break;
        	}
			selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
			selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
			selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);
			// Item 11 joins selection here, after it can have been picked up above.
			selectitem(x[i],y[i],11,mRenderer.item11,mRenderer.selectitem);
          
            break;   
        case MotionEvent.ACTION_MOVE:  
        	switch(mRenderer.stage_state){
        	case 1:
            	// The move is applied before the hit check below. So the first move over the
            	// object only latches taphold and tapy, and motion starts on the next event.
            	if(taphold==1){
            		if(soundallow==1){
            		// A squared distance over 10 means the finger moved more than about 3.2 units
            		// since tapy. The sound plays once per armed drag.
            		if((y[i]-tapy)*(y[i]-tapy)>10){
            			Assets.gaa.start();
            			soundallow=0;
            		}
            		}
            		
            		// For example, with pos 410, tapy 400 and y 415, the sum is 425, which clamps
            		// to 420.
            		mRenderer.obj_pos_left+=y[i]-tapy;
            		if(mRenderer.obj_pos_left<=196){
            			mRenderer.obj_pos_left=196;
            		}else if(mRenderer.obj_pos_left>=420){
            			mRenderer.obj_pos_left=420;	
            		}
            	}

            	// tapy is re-latched on every event over the object at its current position, so
            	// each move adds only the step since the previous event.
            	if(tap_check_fn(x[i],y[i],320,mRenderer.obj_pos_left,340,300)){
            		taphold=1;
            		tapy=y[i];
            	}
        		
            	
        		break;
        	case 2:
            	if(taphold==2){
            		if(soundallow==1){
            		if((y[i]-tapy)*(y[i]-tapy)>10){
            			Assets.gaa.start();
            			soundallow=0;
            		}
            		}
            		
            		mRenderer.obj_pos_right+=y[i]-tapy;
            		// Clamped to 250 to 360. For example, 255 dragged by -10 gives 245, which
            		// becomes 250.
            		if(mRenderer.obj_pos_right<=250){
            			mRenderer.obj_pos_right=250;
            		}else if(mRenderer.obj_pos_right>=360){
            			mRenderer.obj_pos_right=360;	
            		}
            	}

            	if(tap_check_fn(x[i],y[i],320,mRenderer.obj_pos_right,340,300)){
            		taphold=2;
            		tapy=y[i];
            	}
        		
            	
        		break;
        	}
            break;   
        case MotionEvent.ACTION_UP: 
        	// Lifting the finger ends any drag and disarms the sound until the next down in state
        	// 1 or 2.
        	taphold=0;
        	tapy=0;
        	soundallow=0;
            break;   
        }   
        }
        return true;
    }


}
