/*
 * Embeds the camera preview activity inside this ActivityGroup, draws a centred capture frame over
 * it, and checks each shot with a native face-quality test before passing the frame on. onResume
 * rebuilds the embedded view through _CreateCameraView and registers this activity as the camera
 * view's after-picture callback. The capture button asks the camera view to take a picture, and
 * AfterTakePicture either re-arms the preview or enables Next. _IsNextOperationAbled(true) at once
 * calls _OnNextBtnClick, which hands the frame's bytes to InvokeSoLib and starts AuthActivity.
 * onCreate must size the static frame before onResume builds the overlay.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.dalberix.R;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class PictureActivity extends ActivityGroup implements AfterPictureInterfaceCallBack 
{
	static public final String JPEGBUF_KEY		= "jpgBuf";													//照片BUF key值
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";							//相机窗体TAG
	// Set in onCreate and read when the overlay rectangle is built; because they are static, they
	// keep the last computed size.
	public static int		    DST_CENTER_RECT_HEIGHT; 													//目标矩形高度，取屏幕高度一半，最小320dp
	public static int		    DST_CENTER_RECT_WIDTH; 														//目标矩形宽度
	
	private CameraViewActivity mCameraView;																	//相机窗体
	private DrawImageView mGreenSurface;																	//遮罩窗体

	private Button mCameraBtn;																				//拍照预览按钮
	private Button mNextBtn;																				//下一步按钮
	// Counts consecutive failed quality checks and is reset to 0 whenever Next is enabled; with
	// the limit of 3, the third failure in a row accepts the frame anyway.
	private short iCheckPhotoCount = 0;																		//已检查次数
	private short iTotalCheckCount = 3;																		//总共检查次数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
			
		//根据屏幕大小设定拍照区域大小
		DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2;
		// The frame is half the screen height but never below 320dp in pixels; e.g. a
		// 1280-pixel-tall screen at density 2 gives 640, which equals the 640-pixel floor.
		if(DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320))
			DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
		// Integer math for a portrait 3:4 frame: 640 high gives 480 wide.
		DST_CENTER_RECT_WIDTH = DST_CENTER_RECT_HEIGHT * 3 / 4;

		//初始化参数实例
		if(SharedPrefCfgInstance.getInstance() == null)
			SharedPrefCfgInstance.getInstance(this);	
	
		//按钮初始化
		mCameraBtn = (Button)findViewById(R.id.camera_btn);
		mCameraBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				_OnCameraBtnClick();
			}
		});		
		mNextBtn = (Button)findViewById(R.id.login_btn_next);
		mNextBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				_OnNextBtnClick();
			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//非竖屏的话调转为竖屏
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//拍照预览按钮状态初始化
		if(mCameraBtn != null)mCameraBtn.setText(R.string.camera_capture_btn);
		
		//下一步按钮状态初始化
		if(mNextBtn != null) 
		{
			// Next starts dimmed and unclickable on each resume until a frame passes or the
			// retries run out.
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}				
		
		//拍照窗体查看
		if(!_CreateCameraView())
			App.ExitApp();

		//初始化模块;
		if(SharedPrefCfgInstance.getInstance() != null)
		{
			if(!SharedPrefCfgInstance.getInstance().IsInit())
			{
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
		if(InvokeSoLib.getInstance() != null)
		{
			InvokeSoLib.getInstance().Init();
		}	
		
		//锁屏密码设置
		App.setLockScreenAndPattern(this,true);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		//锁屏密码设置
		App.setLockScreenAndPattern(this,false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture, menu);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		// App sees keys first; only keys it does not consume reach the default handling.
		if(App.onKeyDown(this, keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
    
	//处理按键监听事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if(App.dispatchKeyEvent(this, event))
			return true;
		return super.dispatchKeyEvent(event);
	}
	
	//取相机输出图像视图大小
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Used only for logging the preview surface's bounds and size once focus changes.
		SurfaceView mSurfaceView = (SurfaceView) mCameraView.findViewById(R.id.SurfaceView1);
		Log.i("CameraPreview", mSurfaceView.getLeft() + " " + mSurfaceView.getTop() + " " + 
				mSurfaceView.getRight() + " " + mSurfaceView.getBottom());
		Log.i("CameraPreview",  mSurfaceView.getHeight() + " " + mSurfaceView.getWidth());
	}

	//处理拍照后回调
	@Override
	public boolean AfterTakePicture() 
	{
		//检查图片质量	
		if(!_CheckSelfPhoto())
		{
			// On failure the counter rises; below the limit the preview restarts for another try,
			// and at the limit the frame is accepted. With limit 3, failures 1 and 2 re-arm the
			// camera and failure 3 enables Next. A pass enables Next at once.
			iCheckPhotoCount++;
			if(iCheckPhotoCount >= iTotalCheckCount)
			{
				Log.i("CameraPreview",  "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			}
			else
			{
				Log.i("CameraPreview",  "自动重拍");
				_IsNextOperationAbled(false);
			}
		} 
		else
		{
			_IsNextOperationAbled(true);
		}
		
		return true;
	}
	
	//创建相机预览窗体
	private boolean _CreateCameraView()
	{
		// The camera activity is started under a fixed id; SINGLE_TOP with REORDER_TO_FRONT lets a
		// repeat call on a later resume bring back the same instance.
		LocalActivityManager Mgr = this.getLocalActivityManager();

		if (Mgr == null) 
			return false;

		Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

		FrameLayout fLayout = (FrameLayout) findViewById(R.id.CameraActivity_TakeInfo);
		if (fLayout == null) 
		{
			return false;
		}

		// The layout is cleared first because onResume calls this repeatedly, so the decor view is
		// never added twice.
		fLayout.removeAllViews();
		
		//设置显示对象
		mCameraView = (CameraViewActivity) Mgr.getActivity(CAMERAACTIVITYNAME);
		if(mCameraView == null)
			return false;
		// Dropping the held frame keeps Next from sending a picture from an earlier visit.
		mCameraView.setmCurFrame(null);
		// The callback is registered only once and then stays in place.
		if(mCameraView.getAfterPictureCallback() == null)
			mCameraView.setAfterPictureCallback(this);
		mGreenSurface = (DrawImageView) (mCameraView.findViewById(R.id.GreenSurface));
		//创建中心矩形
		Rect scr_center_rect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH,
				DST_CENTER_RECT_HEIGHT, null);
		// The view argument is null, so the rectangle is centred on the whole screen.
		mGreenSurface.setCenterRect(scr_center_rect);
		if (mGreenSurface != null) 
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGreenSurface.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(lp);
			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);
		}		
		
		View v = mCameraView.getWindow().getDecorView();
		fLayout.addView(v);
		
		return true;
	}
	
	//拍照预览按钮按下
	private boolean _OnCameraBtnClick()
	{
		// The button text doubles as the mode. The preview label means a still is showing, so a
		// press returns to live preview; otherwise it captures. The button stays unclickable until
		// _IsNextOperationAbled re-enables it.
		if(mCameraView != null && mCameraBtn != null)
		{
			mCameraBtn.setClickable(false);
			if (mCameraBtn.getText().equals(getResources().getString(R.string.camera_preview_btn)))
			{
				//预览
				Log.i("CameraPreview", "预览");
				_IsNextOperationAbled(false);
			} 
			else 
			{
				//拍照
				mCameraView.takeRectPicture();
				Log.i("CameraPreview", "拍照");
			}
			return true;
		}
		return false;
	}
		
	//下一步按钮点击事件
	private boolean _OnNextBtnClick() 
	{
		// With no camera view this returns true without navigating; with no frame it shows a toast
		// and returns false.
		if (mCameraView == null)
			return true;
		
		Bitmap sCurFrame = mCameraView.getCurFrame();
		if(sCurFrame == null)
		{
			Toast.makeText(this, getResources().getString(R.string.picture_none), Toast.LENGTH_SHORT).show();	
			return false;
		}
		
		if(InvokeSoLib.getInstance() != null)
		{
			// The frame is stored as bytes in the native layer for the next screen to use.
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
		}

		// The incoming intent is reused, so its extras carry over to AuthActivity.
		Intent intent = getIntent();
		intent.setClass(this, AuthActivity.class);
		this.startActivity(intent);
		return true;
	}
		
	// True hides the overlay, switches the button to the preview label, enables Next and moves on
	// at once through _OnNextBtnClick. False restarts the preview, drops the frame, shows the
	// overlay, restores the capture label and dims Next. Both paths end by re-enabling the camera
	// button.
	private void _IsNextOperationAbled(boolean isAbled)
	{
		if(mCameraView != null) 
		{
			if(isAbled)
			{
				iCheckPhotoCount = 0;
				mGreenSurface.setVisibility(View.INVISIBLE);
				mCameraBtn.setText(R.string.camera_preview_btn);
				mNextBtn.setAlpha(1.0f);
				mNextBtn.setClickable(true);			
				_OnNextBtnClick();
			}
			else
			{
				mCameraView.startPreview();
				mCameraView.setmCurFrame(null);
				mGreenSurface.setVisibility(View.VISIBLE);
				mCameraBtn.setText(R.string.camera_capture_btn);
				mNextBtn.setAlpha(0.5f);
				mNextBtn.setClickable(false);	
			}		
			mCameraBtn.setClickable(true);
		}				
	}
		
	//检查拍摄相片
	private boolean _CheckSelfPhoto() 
	{	
		// The frame is converted to grayscale and passed with its size to the native check. Code 0
		// passes; negative codes and codes 1 to 5 show a reason toast and fail; any other positive
		// code fails silently. Without a native instance the check always fails.
		if (InvokeSoLib.getInstance() != null) 
		{
			GrayBmpUtil gray = new GrayBmpUtil();
			gray.PutImg(mCameraView.getCurFrame());
			int iReturn = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(gray.getGrayImg(),gray.getGrayWidth(),gray.getGrayHeight());
			
			Log.i("CameraPreview", "========" + iReturn);
			if (iReturn < 0) 
			{
				Toast.makeText(this, getResources().getString(R.string.picture_error), Toast.LENGTH_SHORT).show();				
			}
			else if(0 == iReturn)
			{
				return true;
			}
			else if (1 == iReturn)
			{
				Toast.makeText(this, getResources().getString(R.string.picture_face_size), Toast.LENGTH_SHORT).show();
			}
			else if (2 == iReturn)
			{
				Toast.makeText(this, getResources().getString(R.string.picture_face_pose), Toast.LENGTH_SHORT).show();
			}
			else if(3 == iReturn)
			{
				Toast.makeText(this, getResources().getString(R.string.picture_face_position), Toast.LENGTH_SHORT).show();
			}
			else if (4 == iReturn)
			{
				//多人
				Toast.makeText(this, getResources().getString(R.string.picture_face_more), Toast.LENGTH_SHORT).show();
			}
			else if (5 == iReturn)
			{
				//未检测到人像
				Toast.makeText(this, getResources().getString(R.string.picture_face_none), Toast.LENGTH_SHORT).show();
			}
		}		

		return false;
	}
	
	// 根据手机分辨率创建中心拍照框
	private Rect _createCenterScreenRect(int w, int h, View v) {
		Log.i("CameraPreview", "目标矩形宽高 w：" + w + " h:" + h);
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		
		// A w×h rectangle is centred on the view if it has been measured, else on the screen.
		// Example: a 1080x1920 screen with w=720 and h=960 gives x1=540-360=180 and
		// y1=960-480=480, so the rectangle is (180,480,900,1440).
		if(v != null && v.getHeight() > 0 && v.getWidth() > 0)
		{
			x1 = v.getWidth()/2 + v.getLeft() - w/2;
			y1 = v.getHeight()/2 + v.getTop() - h/2;
		}
		else
		{
			x1 = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
			y1 = DisplayUtil.getScreenMetrics(this).y / 2 - h / 2;
		}
		
		x2 = x1 + w;
		y2 = y1 + h;
		Log.i("CameraPreview", "目标矩形：" + x1 + ":" + y1 + ":" + x2 + ":" + y2);

		return new Rect(x1, y1, x2, y2);
	}
}
