/*
 * Shows a live RGB image from an Xtion sensor, follows users and hands through OpenNI observers,
 * and records video to a file. onCreate only creates the XtionContext with m_callbacks. Once
 * device permission is granted, that callback builds the RGB, user and hand trackers, starts a
 * thread that waits for sensor updates until the activity is destroyed, installs an XtionView and
 * starts an encoding thread. XtionView's own thread redraws the latest RGB image while the
 * volatile m_bexit flag is false; surface callbacks and onDestroy set that flag.
 */
package com.example.xtionstartkernel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.xtionstartkernel.DepthData;
import com.teltario.xtionstartkernel.NativeMethods;
import com.teltario.xtionstartkernel.PermissionCallbacks;
import com.teltario.xtionstartkernel.XtionContext;
import com.teltario.xtionstartlibs.CursorGlview;
import com.teltario.xtionstartlibs.HandTracker;
import com.teltario.xtionstartlibs.OSDCursor;
import com.teltario.xtionstartlibs.RGBData;
import com.teltario.xtionstartlibs.UserTracker;
import com.teltario.xtionstartlibs.VirtualMouse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.openni.ActiveHandEventArgs;
import org.openni.CalibrationProgressEventArgs;
import org.openni.CalibrationProgressStatus;
import org.openni.GeneralException;
import org.openni.GestureRecognizedEventArgs;
import org.openni.IObservable;
import org.openni.IObserver;
import org.openni.InactiveHandEventArgs;
import org.openni.PoseDetectionEventArgs;
import org.openni.StatusException;
import org.openni.UserEventArgs;

public class XtionSdkActivity extends Activity {
	XtionContext m_xc;
	DepthData m_dd;
	RGBData m_rgbdata;
	UserTracker m_user;
	
	String m_userinfo = "User Not detected";
	String m_irinfo = "IR keycode = ";
	String m_handinfo = "Hand Tracker:";
	
	LinearLayout layout;
	HandTracker m_hand;
	/**
	 * Written on the UI thread by surface callbacks and onDestroy and read in the drawing thread's
	 * loop; volatile so the loop sees the change.
	 */
	volatile boolean m_bexit = false;
	ViewGroup.LayoutParams layParams;
	short[] sh = new short[2000];
	
	/**
	 * Only replaces the user status text; it does not stop tracking or pose detection for the lost
	 * user.
	 */
	class LostUserObserver implements IObserver<UserEventArgs> {
		@Override
		public void update(IObservable<UserEventArgs> observable, UserEventArgs args) {
			m_userinfo = "Lost user " + args.getId();
		}
	}
	
	/**
	 * Starts the calibration chain for a new user: pose detection first if the tracker needs a
	 * pose, otherwise a direct skeleton calibration request whose result reaches
	 * CalibrationCompleteObserver.
	 */
	class NewUserObserver implements IObserver<UserEventArgs> {
		@Override
		public void update(IObservable<UserEventArgs> observable, UserEventArgs args) {
			m_userinfo = "New user " + args.getId();
			 
			// New user found
			try {
				if (m_user.needPoseForCalibration()) {
					m_user.startPoseDetection(calibPose, args.getId());
				} else {
					m_user.requestSkeletonCalibration(args.getId(), true);
				}
			} catch (StatusException e) {
				Log.e(TAG, "Exception!", e);
			}
		}
	}
	
	/**
	 * On an OK status the user is tracked; on any other status the same pose-or-calibrate choice
	 * as for a new user is made again, so calibration is retried until it succeeds.
	 */
	class CalibrationCompleteObserver implements IObserver<CalibrationProgressEventArgs> {
		public void update(IObservable<CalibrationProgressEventArgs> observable,
		              CalibrationProgressEventArgs args) {
			m_userinfo = "Calibraion complete: " + args.getStatus();
		 
			try {
				if (args.getStatus() == CalibrationProgressStatus.OK) {
				
					m_userinfo = "starting tracking " + args.getUser();
					m_user.startTracking(args.getUser());
				
				} else if (m_user.needPoseForCalibration()) {
					m_user.startPoseDetection(calibPose, args.getUser());
				} else {
					m_user.requestSkeletonCalibration(args.getUser(), true);
				}
			} catch (StatusException e) {
				Log.e(TAG, "Exception!", e);
			}
		}
	}
	
	/**
	 * Pose detection is stopped for this user before calibration is requested, so the chain moves
	 * on to CalibrationCompleteObserver.
	 */
	class PoseDetectedObserver implements IObserver<PoseDetectionEventArgs> {
		@Override
		public void update(IObservable<PoseDetectionEventArgs> observable, PoseDetectionEventArgs args) {
			m_userinfo = "Pose " + args.getPose() + " detected for " + args.getUser();
		 
			try {
				m_user.stopPoseDetection(args.getUser());
				m_user.requestSkeletonCalibration(args.getUser(), true);
			} catch (StatusException e) {
				Log.e(TAG, "Exception!", e);
			}
		}
	}
	
	/**
	 * This observer and the three hand and gesture observers below only rewrite m_handinfo; the
	 * latest event overwrites the text of the one before.
	 */
	class HandCreatedObserver implements IObserver<ActiveHandEventArgs> {
		@Override
		public void update(IObservable<ActiveHandEventArgs> observable, ActiveHandEventArgs args) {
			m_handinfo = "New hand created: " + args.getId();
		}
	}
	
	class HandUpdatedObserver implements IObserver<ActiveHandEventArgs> {
		@Override
		public void update(IObservable<ActiveHandEventArgs> observable, ActiveHandEventArgs args) {
			// Shows the hand's Z coordinate as the depth part of the update.
			m_handinfo = "Hand update: " + args.getId() + " " + Float.toString(args.getPosition().getZ());
		}
	}
	
	class HandDestroyedObserver implements IObserver<InactiveHandEventArgs> {
		@Override
		public void update(IObservable<InactiveHandEventArgs> observable, InactiveHandEventArgs args) {
			m_handinfo = "Hand destroyed: " + args.getId();
		}
	}
	
	class GestureRecognizedObserver implements IObserver<GestureRecognizedEventArgs> {
		@Override
		public void update(IObservable<GestureRecognizedEventArgs> observable, GestureRecognizedEventArgs args) {
			m_handinfo = "Gesture detected: " + args.getGesture();
		}
 	}
	
	/**
	 * Passed to XtionContext in onCreate; device setup waits until permission is granted.
	 */
	private PermissionCallbacks m_callbacks = new PermissionCallbacks() {
		
		@Override
		public void onDevicePermissionGranted() {
			// All trackers are built in one try; if one constructor throws, it and every later
			// field stay null and their observers are not added.
			try {
				m_rgbdata = new RGBData(m_xc);
				m_user = new UserTracker(m_xc);
				m_user.addNewUserObserver(new NewUserObserver());
				m_user.addLostUserObserver(new LostUserObserver());
				m_user.addCalibrationCompleteObserver(new CalibrationCompleteObserver());
				m_user.addPoseDetectedObserver(new PoseDetectedObserver());
				m_hand = new HandTracker(m_xc);
				m_hand.addHandCreateObserver(new HandCreatedObserver());
				m_hand.addHandUpdatedObserver(new HandUpdatedObserver());
				m_hand.addHandDestroyedObserver(new HandDestroyedObserver());
				m_hand.addGestureRecognizedObserver(new GestureRecognizedObserver());
			} catch (GeneralException e3) {
				e3.printStackTrace();
			}
			// This thread calls waitforupdate in a loop until the activity is destroyed; a
			// StatusException is printed and the next pass waits a frame's time.
			new Thread() {
				public void run() {
					
					try {
						m_xc.start();
					} catch (StatusException e1) {
						e1.printStackTrace();
					}
					while(!XtionSdkActivity.this.isDestroyed()) {
						try {
							m_xc.waitforupdate();
						} catch (StatusException e) {
							e.printStackTrace();
							try {
								Thread.sleep(33);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}.start();
	
			// The view is installed only after the update thread has been started.
			xv = new XtionView(XtionSdkActivity.this);
			
			setContentView(xv);
			// If RGBData construction threw, no recording is made.
			if (m_rgbdata == null)
				return;
			m_rgbdata.videoEncodeRegister("/sdcard/avedio.h264");
			new Thread(new Runnable(){
				public void run() {
					// Exactly 500 fill calls are made and then the encoder is closed, so the file
					// is finished after a fixed number of calls, not when the activity ends.
					for (int i=0; i<500; i++) {
						m_rgbdata.videoEncodeFill();
					}
					m_rgbdata.vedioEndcodeClose();
				}
			}).start();
		}

		public void onDevicePermissionGranted4() {
			try {
				
				// Builds depth, user and RGB sources and starts the context directly, then fills a
				// depth byte buffer and repacks it into ints on each update.
				m_dd = new DepthData(m_xc);
				m_user = new UserTracker(m_xc);
				m_rgbdata = new RGBData(m_xc);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				m_xc.start();
			} catch (StatusException e1) {
				e1.printStackTrace();
			}
			Log.i("a", "d");

			setContentView(R.layout.traker);
		
			bm = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			
			new Thread(new Runnable(){

				public void run() {
					// Each pass waits for a sensor update; a StatusException skips the frame work
					// and sleeps 33 ms before the next wait.
					while(!XtionSdkActivity.this.isDestroyed()) {
						try {
							m_xc.waitforupdate();
					
					ShortBuffer sbuf = m_dd.GetDepthMap().createShortBuffer();
			    	int Xres = m_dd.GetDepthMap().getXRes();
			    	int Yres = m_dd.GetDepthMap().getYRes();
			    	
					int k1;
					short dd;
					
					
					for (int y=0; y < Yres; y++) 
					for (int x=0; x < Xres; x++)
					{
						// Four bytes per pixel in row-major order; with Xres 320, pixel x=2, y=1
						// starts at (320+2)*4 = 1288.
						k1 = (y*Xres+x)*4;
						dd = sbuf.get(y*160+x);
						depth[k1+0] = 127;
						depth[k1+1] = 0;
						depth[k1+2] = 0;
						depth[k1+3] = 127;
						
						if(dd != 0 && dd<1000) {
							depth[k1+0] = 127;

							depth[k1+1] = 0;
							depth[k1+2] = 0;
							depth[k1+3] = 127;
						}
					}
					
					
					// Repack the byte buffer into ints through a pipe
					PipedOutputStream  pos = new PipedOutputStream ();
					// The pipe buffer is sized to the whole byte array, so the single write below
					// fits without blocking this thread before it starts reading.
					PipedInputStream pis = new PipedInputStream(depth.length);
					try {
						pis.connect(pos);
					} catch (IOException e3) {
						e3.printStackTrace();
					}
					DataOutputStream dos = new DataOutputStream(pos);
					DataInputStream dis = new DataInputStream(pis);
					try {
						dos.write(depth, 0, depth.length);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Each readInt joins four bytes big-endian, so bytes 127, 0, 0, 127 become
					// 0x7F00007F; 19200 ints take the first 76800 bytes of the pipe.
					for (int i= 0; i<idepth.length; i++) {
						try {
							idepth[i] = dis.readInt();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
							
						} catch (StatusException e) {
							e.printStackTrace();
							try {
								Thread.sleep(33);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}).start();					
			
		}
		// Permission denial does nothing, so no trackers or view are created.
		@Override
		public void onDevicePermissionDenied() {}
	};
	Bitmap bm = null;
	/**
	 * Four bytes per pixel for a 320 by 240 frame, 307200 bytes in all.
	 */
	byte[] depth = new byte[4*320*240];
	int[] idepth = new int[19200];
	CursorGlview m_cursorview;
	Button btn;
	List<OSDCursor> licursors = new ArrayList<OSDCursor>();
	
	OSDCursor cu = new OSDCursor();
	LinearLayout layout1;
	VirtualMouse mouse;
	
	
	/**
	 * Only the context is created here; content and trackers come from the permission callback. If
	 * construction throws, m_xc stays null, which onDestroy checks before closing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			m_xc = new XtionContext(this, m_callbacks);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        // Stops the drawing loop before the device and context are closed.
        m_bexit = true;
        
        NativeMethods.closeDevice();
        if (m_xc != null)
        	m_xc.Close();
	}
	
	/**
	 * A SurfaceView that redraws the current RGB image at (50, 50) roughly every 33 ms on its own
	 * thread.
	 */
	public class XtionView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
		private SurfaceHolder m_holder;
		/**
		 * A new thread is made each time the surface is created, as a Thread can be started only once.
		 */
		private Thread m_thread = new Thread(this);
		private Canvas m_canvas;
		private Paint m_paint;
		public XtionView(Context context) {
			super(context);
		    
			m_holder = this.getHolder();
			m_holder.addCallback(this);  
			m_paint = new Paint();
		}
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
				
		}
	
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// Cleared before the new thread starts so its loop runs; surfaceDestroyed sets it
			// again.
			m_bexit = false;
			m_thread = new Thread(this);
			m_thread.start();
		}
	
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			// The drawing loop stops once this flag is seen; surfaceCreated clears it again.
			m_bexit = true;
		}
		@Override
		public void run() {
			// Sleeping 33 ms per pass caps redraws at about 30 a second.
			while(m_bexit == false) {
				try {
					Thread.sleep(33);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// lockCanvas returns null while the surface is not ready, in which case that pass
				// draws nothing.
				m_canvas = m_holder.lockCanvas();
				if( m_canvas != null) {
					// m_rgbdata is null until permission is granted and RGBData was built, so the
					// view stays blank until then.
					Bitmap bm = m_rgbdata != null ? m_rgbdata.GetImage() : null;
					if( bm != null)
						m_canvas.drawBitmap(bm, 50, 50, m_paint);
					// Posting only inside the null check keeps unlock paired with a successful
					// lock.
					m_holder.unlockCanvasAndPost(m_canvas);
				}
			}
		}
	}
	XtionView xv;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_xtion_sdk, menu);
		return true;
	}
	
	/**
	 * Log tag used by the observers when a tracker call throws.
	 */
	String TAG = "xtion";
	/**
	 * Pose name handed to startPoseDetection whenever the tracker needs a pose before calibration.
	 */
	String calibPose = null;
}
