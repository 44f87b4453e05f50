/*
 * Runs the main flashlight screen: it switches the camera LED through the LedLightManager
 * singleton, and it shows a full-screen coloured "screen light" frame whose brightness is set
 * through the window attributes. onCreate binds the views, loads the saved colour and locker
 * state, attaches listeners and shows the home frame. The intent that started the activity may
 * schedule the LED to switch on after a short delay. onResume hooks the manager's state and
 * auto-off listeners and onPause clears them again; when the user leaves, AsyncLedOff switches the
 * LED off and releases the manager off the UI thread. mScreenLightState, mOldScreenBrightness, the
 * wake lock and the auto-off timer are shared by setScreenLightState, the lifecycle methods and
 * the timer's callback.
 */
package ch.garmevio.ledflashlight.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.components.ButtonComponent.OnButtonStateChangeListener;
import ch.garmevio.common.components.ColorPicker;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.HockeyAppManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.common.tools._AppStore;
import ch.garmevio.ledflashlight.core.components.BlackButton;
import ch.garmevio.ledflashlight.core.components.LedButton;
import ch.garmevio.ledflashlight.core.components.LockerButton;
import ch.garmevio.ledflashlight.core.components.ScreenLightButton;
import ch.garmevio.common.components.SmartSeekBar;
import ch.garmevio.common.components.SmartSeekBar.OnChangeListener;
import ch.garmevio.ledflashlight.core.managers.DeviceDetector;
import ch.garmevio.ledflashlight.core.managers.LedLightManager;
import ch.garmevio.ledflashlight.core.managers.LedLightManager.LedLightStateChangeListener;
import ch.garmevio.ledflashlight.core.managers.LedLightManager.OnAutoOffListener;
import ch.garmevio.ledflashlight.core.managers.LogAndroid;
import ch.garmevio.ledflashlight.core.tools._Debug;

public class Home extends Activity {
	
	/**
	 * GUI modes taken by setGUIMode; AUTO_MODE is never kept and is turned into DARK_MODE or
	 * NORMAL_MODE from the LED state that the manager reports.
	 */
	protected static final int DARK_MODE = 1;
	protected static final int NORMAL_MODE = 2;
	protected static final int AUTO_MODE = 3;
	
	/**
	 * Intent extras read by onIncomingIntent, both at creation and in onNewIntent.
	 */
	public static final String EXTRA_STARTED_BY_WIDGET = "StartedByWidget";
	public static final String EXTRA_WIDGET_TURNS_LIGHT_MODEL_WARNING = "WidgetTurnsLight_ModelWarning";
	
	/**
	 * Values for showFrame; the one last shown is kept in mFrame, which onBackPressed checks.
	 */
	private static final int FRAME_HOME = 1;
	private static final int FRAME_SCREEN_LIGHT = 2;
	
	private static final int SOUND_ONOFF = 1;
	
	View mFrame_ButtonsAndAdWhirl;
	View mFrame_ForTopBlackButtons;
	View mFrame_Darkness;
	View mFrame_ScreenLight;
	private ScreenLightButton mScreenLightButton;
	private TextView mScreenText;
	private ColorPicker mColorPicker;
    private TextView mLedText;
    private LedButton mLedButton;
    private LockerButton mLockerButton;
    private SmartSeekBar mSmartSeekBar;
	private ImageView mScreenLightClose;
	
	private BlackButton mBlackButtonSettings;
	private BlackButton mBlackButtonMoreApps;
	
	/**
	 * Frame currently shown, FRAME_HOME or FRAME_SCREEN_LIGHT.
	 */
	private int mFrame;
    /**
     * True while the screen light frame is on; setScreenLightState compares the requested state
     * with it so brightness is saved only on an off-to-on change and restored only on an on-to-off
     * change.
     */
    private boolean mScreenLightState;
	private boolean mLedLightState;
	/**
	 * Window brightness captured just before the screen light forces it to 1.0, and written back
	 * when the screen light turns off.
	 */
	private float mOldScreenBrightness;
    
    /**
     * Current auto turn-off timer; screenLight_AutoOff flags and cancels it before starting a new
     * one.
     */
    private AutoTurnOffTask mAtotInstance;
    
	/**
	 * Stays null when no PowerManager is available, which makes wakeLockFull do nothing.
	 */
	private PowerManager.WakeLock mWakeLockFull;
	
	/**
	 * Holds the review popup button when one is added; onResume uses its child count to hide the
	 * more-apps button.
	 */
	private ViewGroup mForReviewPopup;
	
    /**
     * Runs after the delay set in onIncomingIntent and tries to switch the LED on with the option
     * that rejects phones without flash modes. The flag is written after every message, so only
     * the very first attempt ever can turn the light-on-startup setting off. Example: if the first
     * attempt fails, the setting is cleared; if a later attempt fails, the screen light opens
     * instead.
     */
    private Handler mLightOnHander = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    	    SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);
    		boolean success = setLedLightState(true, DeviceDetector.PLEASE_DETECT, LedLightManager.OPTION_REJECT_NOFLASHMODES_PHONES);
    		if(!success) {
    			if(!mPrefs.getBoolean("mLightOnHander_Happened", false))
                    Settings.setLightOnStartup(Home.this, false);
    			else
    				setScreenLightState(true);
    		}
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putBoolean("mLightOnHander_Happened", true);
			ed.commit();
       }        	
    };   
    
    /**
     * The state argument is not used; AUTO_MODE reads the manager's state again. The work is
     * posted with runOnUiThread because setGUIMode changes views.
     */
    private LedLightStateChangeListener mLedLightStateChangeListener = new LedLightStateChangeListener() {
		@Override
		public void onChanged(final boolean state) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setGUIMode(AUTO_MODE);
				}
			});
		}		    	
    };
    
    /**
     * Called from AutoTurnOffTask after it has closed the screen light; the manager also gets this
     * listener in onResume, and it is cleared in onPause and in AsyncLedOff.
     */
    private OnAutoOffListener mAutoOffListener = new OnAutoOffListener() {
		@Override
		public void onAutoOff() {
		   finish();
		}
    };
    
    /**
     * Every state change of the screen light button opens the screen light; the reported state is
     * ignored.
     */
    private OnButtonStateChangeListener mScreenLightButtonListener = new OnButtonStateChangeListener() {
		@Override
		public void onButtonStateChanged(final boolean state) {
			setScreenLightState(true);
		}
    };
    
    /**
     * The button's colour is the one setScreenLightState paints onto the screen light frame, so a
     * newly picked colour shows the next time the frame opens.
     */
    private OnButtonStateChangeListener mColorPickerListener = new OnButtonStateChangeListener() {
		@Override
		public void onButtonStateChanged(final boolean state) {
			final int color = mColorPicker.getColor();
			mScreenLightButton.setColor(color);
		}
    };
    
    /**
     * A tap on the locked picker is forwarded as a click on the locker button.
     */
    private OnClickListener mColorPickerLockedClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			mLockerButton.click();			
		}
    };
    
    /**
     * An error box appears only when switching on fails and the manager gives a non-null last
     * error; a failed switch-off is silent.
     */
    private OnButtonStateChangeListener mLedButtonListener = new OnButtonStateChangeListener() {
		@Override
		public void onButtonStateChanged(final boolean state) {
			boolean success = setLedLightState(state);
			if(state && !success) {
				String errorMessage = LedLightManager.getInstance(Home.this).getLastError();
				if(errorMessage != null)
					Tools.messageBox(Home.this, errorMessage);
			}
		}
    }; 
    
    /**
     * The boolean button state is passed straight through; loadPreferences instead treats any
     * stored state other than 1 as locked.
     */
    private OnButtonStateChangeListener mLockerButtonListener = new OnButtonStateChangeListener() {
		@Override
		public void onButtonStateChanged(final boolean state) {
			mColorPicker.setLocked(state);
		}    	
    };
    
    /**
     * Maps the seek bar inversely onto brightness and floors it at 0.01. Example: min 0, max 100,
     * position 25 gives 1 - 0.25 = 0.75; position 100 gives 0, which is raised to 0.01.
     */
    private OnChangeListener mSmartSeekBarChangeListener = new OnChangeListener() {
		@Override
		public void onPositionChanged(double pos) {
			double min = mSmartSeekBar.getMin();
			double max = mSmartSeekBar.getMax();
			float brightness = 1.0f - (float)((pos - min) / (max - min));
			if(brightness < 0.01f) brightness = 0.01f;
			setScreenLightBrightness(brightness);
		}
    };
    
    /**
     * Works like a button that fires on release: while pressed it is dimmed to alpha 100, moving
     * outside its bounds restores 255, and lifting the finger closes the screen light only inside
     * the bounds. Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
     */
    private View.OnTouchListener mScreenLightCloseTouchListener = new View.OnTouchListener() {		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean inControl;
			if(event.getX() > 0 && event.getX() < mScreenLightClose.getWidth() &&
			   event.getY() > 0 && event.getY() < mScreenLightClose.getHeight())
				// The action is in the View
				inControl = true;
			else
				// The action is not in the view
				inControl = false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				mScreenLightClose.setAlpha(100);
			}
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				mScreenLightClose.setAlpha(!inControl? 255: 100);
			}
			if(event.getAction() == MotionEvent.ACTION_UP) {
				mScreenLightClose.setAlpha(255);
				if(inControl) setScreenLightState(false);
			}
			return true;
		}
    };
    
    /**
     * Both top buttons share this listener and are told apart by view id; any other id does
     * nothing.
     */
    private OnClickListener mBlackButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int view_id = view.getId();
			if (view_id == R.id.mBlackButtonSettings) {
				showSettings(Home.this);
			}
			else
			if (view_id == R.id.mBlackButtonMoreApps) {
				showFeedBack(Home.this);
			}
		}
    };    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // findViews, loadPreferences and setListeners all read the view fields, so they must run
        // after the layout is set and in this order.
        setContentView(R.layout.home);
        
        // So that the screen doesn`t turn off while the app runs
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // If the window is already full screen, the layout is also allowed to extend past the
        // screen limits.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        if ((wmlp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        						 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        // Runs the first-run defaults once; defineDefaultSettings stores the flag that stops later
        // runs.
        if(!defaultSettingsDefined())
        	defineDefaultSettings();

        findViews();
        loadPreferences();
        setListeners();
        showFrame(FRAME_HOME);
        layoutTricks();
        // May schedule the delayed LED switch-on through mLightOnHander.
        onIncomingIntent(getIntent());        
        initWakeLock();
         
        /* Review Popup Block Start */
		try {
			// Any exception from the review popup is swallowed so that it can never stop the
			// activity from starting.
			if(ReviewPopupManager.getInstance(this).isTimeToShow(this)) {
				ReviewPopupButton review_popup_button = ReviewPopupManager.getInstance(this).getButton(this);
				review_popup_button.setBackgroundBitmapResource(R.drawable.review_popup_bg_gray);
				mForReviewPopup.addView(review_popup_button);
			}
		}
		catch(Exception e) {
			// Do nothing.
		}
		/* Review Popup Block End */							
		
		if(_Debug.hasDebugFlags()) {
			mBlackButtonSettings.setBackgroundColor(Color.RED);
			mBlackButtonMoreApps.setBackgroundColor(Color.RED);
		}
		
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
    }
    
    @Override
    protected void onNewIntent(Intent intent) {    	
    	// getIntent keeps returning the original intent because setIntent is not called; only this
    	// new intent's extras are used here.
    	onIncomingIntent(intent);
    }    
    
    private void onIncomingIntent(Intent intent) {
    	// Either the light-on-startup setting or the widget extra schedules the switch-on. The
    	// model warning is only shown inside this branch.
    	if(Settings.getLightOnStartup(this) || intent.getBooleanExtra(EXTRA_STARTED_BY_WIDGET, false)) {
            /* Longer delay for some device groups */
        	final int dg = DeviceDetector.getDeviceGroup();
        	// The two looping autofocus groups get 500 ms before the LED is switched on; all others
        	// get 100 ms.
        	final long delay = 
        		(dg == DeviceDetector.LOOP_AUTOFOCUS) || (dg == DeviceDetector.LOOP_AUTOFOCUS_CANCEL)?
        		500:100;

        	mLightOnHander.sendMessageDelayed(mLightOnHander.obtainMessage(), delay);	       
        	if(intent.getBooleanExtra(EXTRA_WIDGET_TURNS_LIGHT_MODEL_WARNING, false))
        		Tools.messageBox(this, getString(R.string.widget_turns_light_warning));
    	}
    }
    
    @Override
    protected void onResume() {  
    	super.onResume();
        HockeyAppManager.registerCrashManager(this, ShortLinkManager.APP_LED);
     
		// If the LED is still on, for example after a pause that did not switch it off, the button
		// is updated without sound and the UI darkens; otherwise the camera is opened in the
		// background ahead of use.
		if(LedLightManager.getInstance(this).getLedLightState()) {
	        mLedButton.setLedOnSilent(true);
	        setGUIMode(AUTO_MODE);
		}
		else
			LedLightManager.getInstance(this).openCameraAsync();
		
		// Orientation settings may have changed in the Settings screen, so they are applied again
		// on every resume.
		setRequestedOrientationAccordingSettings();
		
		// These registrations are paired with the clearing in onPause, so callbacks only arrive
		// while the activity is resumed.
		LedLightManager.getInstance(this).setLedLightStateChangeListener(mLedLightStateChangeListener);
		LedLightManager.getInstance(this).setOnAutoOffListener(mAutoOffListener);
    
		/* Review Popup Block Start */
		mBlackButtonMoreApps.setVisibility(mForReviewPopup.getChildCount() > 0? View.INVISIBLE: View.VISIBLE);
		/* Review Popup Block End */
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	    	
	    savePreferences();
		
		// Clean The listener in order to be ready for the next onResume()
	    LedLightManager.getInstance(this).setLedLightStateChangeListener(null);
	    LedLightManager.getInstance(this).setOnAutoOffListener(null);
	    
		// The button and UI are reset to normal whatever the LED state; onResume restores them if
		// the LED is still on.
		mLedButton.setLedOnSilent(false);
    	setGUIMode(NORMAL_MODE);
    	
    	// Only an LED that is already off is released here; a lit LED keeps running with no
    	// listeners attached.
    	if(!LedLightManager.getInstance(this).getLedLightState())
    		new AsyncLedOff().execute();
    	
	    wakeLockFull(false);
    }
    
	@Override
    public void onBackPressed() {
    	// In the screen light frame, Back only returns to the home frame; on the home frame it
    	// switches the LED off and closes the activity.
    	if (mFrame == FRAME_SCREEN_LIGHT) {
    		setScreenLightState(false);
    	}
    	else {
			new AsyncLedOff().execute();
    		finish();
    	}
    }
    
    /**
     * Switches the LED off and releases the manager off the UI thread. onPreExecute runs on the UI
     * thread first and detaches the listeners, and the no-callback option keeps the switch-off
     * from reaching the activity that is closing.
     */
    private class AsyncLedOff extends AsyncTask<Void, Void, Void> {
    	
    	protected void onPreExecute() {
    		LedLightManager.getInstance(Home.this).setLedLightStateChangeListener(null);
    	    LedLightManager.getInstance(Home.this).setOnAutoOffListener(null);
    	}    	

    	@Override
		protected Void doInBackground(Void... id) {
    		LedLightManager.getInstance(Home.this).setLedLightState(false, DeviceDetector.PLEASE_DETECT, LedLightManager.OPTION_NO_CALLBACK_EVENTS);
    		LedLightManager.getInstance(Home.this).release();
    		return null;
    	}
    }
	
	/**
	 * Leaving with a user action such as Home also switches the LED off, while onPause alone
	 * releases only an LED that is off.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		new AsyncLedOff().execute();
	}
   
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens in onStart and closes in onStop.
		FlurryManager.startSession(this, ShortLinkManager.APP_LED);		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryManager.endSession(this);		
	}    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    	// Preferences are saved from the old views before setContentView replaces them, then
    	// loaded into the new views.
    	savePreferences();
    	setContentView(R.layout.home);
    	findViews();
    	loadPreferences();
    	setListeners();
    	
    	// Replays the current screen light state silently; since mScreenLightState already
    	// matches, the saved brightness is not overwritten.
    	setScreenLightState(mScreenLightState, true);
    	mLedButton.setLedOnSilent(LedLightManager.getInstance(this).getLedLightState());
		layoutTricks();
		setGUIMode(AUTO_MODE);
    }
    
    /**
     * Runs after every layout inflation: the preview layout given to the manager must be the view
     * from the current layout.
     */
    private void layoutTricks() {
		if(Tools.isScreenSmall(this)) {
			mBlackButtonSettings.setVisibility(View.GONE);
			mBlackButtonMoreApps.setVisibility(View.GONE);
		}    	
		
		scaleScreenTextFont();
		LedLightManager.getInstance(this).setPreviewLayout((LinearLayout)findViewById(R.id.mFrame_CameraPreview));
		
		// The LED button's parent container is hidden rather than removed, so the layout keeps its
		// space.
		if(Tools.isAmazonKindleFire())
			((View)mLedButton.getParent()).setVisibility(View.INVISIBLE);
    }

    private void findViews() {
    	mFrame_ButtonsAndAdWhirl = findViewById(R.id.mFrame_ButtonsAndAdWhirl);
    	mFrame_ForTopBlackButtons = findViewById(R.id.mFrame_ForTopBlackButtons);
    	mFrame_Darkness = findViewById(R.id.mFrame_Darkness);
    	mFrame_ScreenLight = findViewById(R.id.mFrame_ScreenLight);
    	mScreenLightButton = (ScreenLightButton)findViewById(R.id.mScreenLightButton);
		mScreenText = (TextView)findViewById(R.id.mScreenText);
    	mColorPicker = (ColorPicker)findViewById(R.id.mColorPicker);
    	mLedText = (TextView)findViewById(R.id.mLedText);
    	mLedButton = (LedButton)findViewById(R.id.mLedButton);
    	mLockerButton = (LockerButton)findViewById(R.id.mLockerButton);
    	mSmartSeekBar = (SmartSeekBar)findViewById(R.id.mSmartSeekBar);
    	mScreenLightClose = (ImageView)findViewById(R.id.mScreenLightClose);
    	mBlackButtonSettings = (BlackButton)findViewById(R.id.mBlackButtonSettings);
    	mBlackButtonMoreApps = (BlackButton)findViewById(R.id.mBlackButtonMoreApps);
    	mForReviewPopup = (ViewGroup)findViewById(R.id.mForReviewPopup);
    }    
    
    private void setListeners() {
    	mScreenLightButton.setOnButtonStateChangeListener(mScreenLightButtonListener);
    	mColorPicker.setOnButtonStateChangeListener(mColorPickerListener);
    	mColorPicker.setLockedClickListener(mColorPickerLockedClickListener);
    	mLedButton.setOnButtonStateChangeListener(mLedButtonListener);    	
    	mLockerButton.setOnButtonStateChangeListener(mLockerButtonListener);
    	mBlackButtonSettings.setOnClickListener(mBlackButtonClickListener);
    	mBlackButtonMoreApps.setOnClickListener(mBlackButtonClickListener);
    	mSmartSeekBar.setOnSmartSeekBarChangeListener(mSmartSeekBarChangeListener);
    	mScreenLightClose.setOnTouchListener(mScreenLightCloseTouchListener);
    }
    
    private void showFrame(int frame) {
    	// The darkness overlay is not changed here; setGUIMode owns it.
    	mFrame_ButtonsAndAdWhirl.setVisibility((frame == FRAME_HOME)? View.VISIBLE: View.GONE);
    	mFrame_ForTopBlackButtons.setVisibility((frame == FRAME_HOME)? View.VISIBLE: View.GONE);
    	mFrame_ScreenLight.setVisibility((frame == FRAME_SCREEN_LIGHT)? View.VISIBLE: View.GONE);
    	
    	mFrame = frame;
    }
    
    private void savePreferences() {
        SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt("ScreenLightColor", mColorPicker.getColor());
		ed.putInt("ColorLockerState", mLockerButton.getState());
		
		PointF cps = mColorPicker.getSelectorPosition();
		// When the picker has no selector position, nothing is written and the values stored
		// earlier stay.
		if(cps != null) {
			ed.putFloat("ColorPickerSelectorFloatX", mColorPicker.getSelectorPosition().x);
			ed.putFloat("ColorPickerSelectorFloatY", mColorPicker.getSelectorPosition().y);
		}
		ed.commit();    
    }
    
    private void loadPreferences() {
    	SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);
        // Defaults: white colour, locker state 1 (unlocked, since only other values lock the
        // picker) and selector coordinates of -1, which mean that no position is stored.
        int ScreenLightColor = mPrefs.getInt("ScreenLightColor", Color.WHITE);
        int ColorLockerState = mPrefs.getInt("ColorLockerState", 1);
        float cpsx = mPrefs.getFloat("ColorPickerSelectorFloatX", -1.0f);
	    float cpsy = mPrefs.getFloat("ColorPickerSelectorFloatY", -1.0f);
        
        mColorPicker.setColor(ScreenLightColor);
        mScreenLightButton.setColor(ScreenLightColor);
        mLockerButton.setState(ColorLockerState);
        mColorPicker.setLocked(ColorLockerState != 1);
	    if(cpsx >= 0 && cpsy >= 0) mColorPicker.setSelectorPosition(new PointF(cpsx, cpsy));
    }    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Nothing is inflated here; onPrepareOptionsMenu rebuilds the menu each time it is shown.
	    return true;
	} 
    
    @Override 
	public boolean onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);

	    // Clearing first keeps the items from being added again each time the menu is prepared.
	    menu.clear();
	    
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_home, menu);

	    // When _AppStore.hideTwoTabs is true, the feedback and more-apps entries are hidden.
	    if (_AppStore.hideTwoTabs()) {
		    MenuItem item = menu.findItem(R.id.menu_home_feedback);
		    item.setVisible(false);
		    item = menu.findItem(R.id.menu_home_more_apps);
		    item.setVisible(false);
	    }
	    
	    return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int item_id = item.getItemId();
		if (item_id == R.id.menu_home_feedback) {
			showFeedBack(this);
		}
		else if (item_id == R.id.menu_home_more_apps) {
			showMoreApps(this);
		}
		else if (item_id == R.id.menu_home_about) {
			showAbout(this);
		}
		else if (item_id == R.id.menu_home_settings) {
			showSettings(this);
		}
		else {
			// Returning false for unknown items leaves them to other handlers.
			ret = false;
		}
		return ret;
	}
	
    /**
     * The About activity is opened on the tab given by the "Tab" extra: 0 here, 1 in showMoreApps
     * and 2 in showAbout. Each of these helpers logs an analytics event after starting it.
     */
    public static void showFeedBack(Context context) {
    	Intent intent = new Intent(context, About.class);
 	    intent.putExtra("Tab", 0);
        context.startActivity(intent);
        FlurryManager.event("ShowFeedback");    	
    }
    
    public static void showMoreApps(Context context) {
    	Intent intent = new Intent(context, About.class);
 	    intent.putExtra("Tab", 1);
        context.startActivity(intent);
        FlurryManager.event("ShowMoreApps");    	
    }    
    
    public static void showAbout(Context context) {
    	Intent intent = new Intent(context, About.class);
 	    intent.putExtra("Tab", 2);
        context.startActivity(intent);
        FlurryManager.event("ShowAbout");    	
    }
    
    public static void showSettings(Context context) {
    	Intent intent = new Intent(context, Settings.class);
        context.startActivity(intent);
        FlurryManager.event("ShowSettings");    	
    }
    
    private void setScreenLightState(boolean state) {
    	// Switches the screen light with its sound, unless sound is turned off in the settings.
    	setScreenLightState(state, false);
    }
    
    private void setScreenLightState(boolean state, boolean silent) {
    	// Runs on every call, even when the state does not change, so turning the light on again
    	// restarts the auto-off timer.
    	onScreenLight(state);
    	if(state) {
    		if(!mScreenLightState) {
				// Turn screen light ON - Turn on full brightness
    			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    			mOldScreenBrightness = layoutParams.screenBrightness;
 		        layoutParams.screenBrightness = 1.0f;
 		        getWindow().setAttributes(layoutParams);
 		        // Init SmartSeekBar
 		        mSmartSeekBar.setPosition(mSmartSeekBar.getMin());
    		}
    		// The background is repainted on each on-call, so a new colour takes effect even when
    		// the light is already on.
    		mFrame_ScreenLight.setBackgroundColor(mScreenLightButton.getColor());
    		showFrame(FRAME_SCREEN_LIGHT);
    	}
    	else {
    		if(mScreenLightState) {
				// Turn screen light OFF - Return old brightness
    			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
 		        layoutParams.screenBrightness = mOldScreenBrightness;
 		        getWindow().setAttributes(layoutParams);
    		}
    		showFrame(FRAME_HOME);
    	}
    	mScreenLightState = state;
    	if(!silent) playSound(SOUND_ONOFF);
    	// The full wake lock follows the screen light state.
    	wakeLockFull(state);
    }
    
    private void setScreenLightBrightness(float brightness) {
    	// Brightness changes are ignored while the screen light is off, so the home screen keeps
    	// its own brightness.
    	if(!mScreenLightState) return;
    	
    	WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);    	
    }
    
    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; it
     * toggles the brightness seek bar.
     */
    public void onFrameScreenLightClick(View view) {
    	if(mSmartSeekBar.getVisibility() == View.VISIBLE)
    		mSmartSeekBar.setVisibility(View.INVISIBLE);
    	else
    		mSmartSeekBar.setVisibility(View.VISIBLE);
    }
    
    private boolean setLedLightState(boolean state) {
    	// Option 0 requests no special behaviour from the manager.
    	return setLedLightState(state, DeviceDetector.PLEASE_DETECT, 0);
    }
    
    private boolean setLedLightState(boolean state, int device_type, int options) {
    	// Orientation is applied again before each switch.
    	setRequestedOrientationAccordingSettings();
    	
    	boolean prev_state = LedLightManager.getInstance(this).getLedLightState();
    	mLedLightState = state;
    	boolean set_result = LedLightManager.getInstance(this).setLedLightState(state, device_type, options);
    	boolean new_state = LedLightManager.getInstance(this).getLedLightState();
    	// success also requires that the manager reports the requested state. It feeds only the
    	// statistics; callers receive set_result.
    	boolean success = set_result && (new_state == state);
    	// Statistics are only reported when switching on.
    	if(state) {
	    	/* Statistics */
	    	LogAndroid.getInstance(this).report(
	    			LedLightManager.getInstance(this).getSupportsTorch(),
	    			LedLightManager.getInstance(this).getDeviceGroup(),
	    			LedLightManager.getInstance(this).getNumberOfCams(),
	    			LedLightManager.getInstance(this).getCamBusy(),
	    			success);
    	}
    	// Sound plays only when the manager accepted the request and the state really changed.
    	// Example: switching on an LED that is already on gives set_result true but plays no
    	// sound.
    	if (set_result) {
    		if(prev_state != state) playSound(SOUND_ONOFF);
    	}
    	// On failure the button and the wake lock keep their previous state.
    	if (set_result) {
    		mLedButton.setLedOnSilent(state);
    		wakeLockFull(state);
    	}
    	return set_result;
    }
    
    /* returns the set mode */
    protected int setGUIMode(int mode) {
    	// AUTO_MODE becomes DARK_MODE when the LED is lit; any value other than the three modes is
    	// returned unchanged and no view is touched.
    	if(mode == AUTO_MODE)
    		mode = LedLightManager.getInstance(this).getLedLightState()?
    				DARK_MODE:
    				NORMAL_MODE;
    	// Dark mode shows the overlay and disables the other controls, so only the LED button can
    	// be used while the LED is on.
    	if(mode == DARK_MODE) {
    		mFrame_Darkness.setVisibility(View.VISIBLE);
    		mLedText.setVisibility(View.INVISIBLE);
    		mLedButton.setHalfVisibleMode(true);
    		
    		mScreenLightButton.setEnabled(false);
    		mColorPicker.setEnabled(false);
    		mLockerButton.setEnabled(false);
    		mBlackButtonSettings.setEnabled(false);
    		mBlackButtonMoreApps.setEnabled(false);
    		
    		return mode;
    	}    	
    	if(mode == NORMAL_MODE) {
    		mFrame_Darkness.setVisibility(View.GONE);
    		mLedText.setVisibility(View.VISIBLE);
    		mLedButton.setHalfVisibleMode(false);
    		
    		mScreenLightButton.setEnabled(true);
    		mColorPicker.setEnabled(true);
    		mLockerButton.setEnabled(true);
    		mBlackButtonSettings.setEnabled(true);
    		mBlackButtonMoreApps.setEnabled(true);
    		
    		return mode;
    	}
    	return mode;
    }
    
    private void scaleScreenTextFont() {
    	// Shrinks the label for long translations. Example: an 11-character word in portrait gives
    	// 11 / 5.5 = 2, so the size becomes 10sp; words up to 5.5 characters in portrait, or 4.5
    	// in landscape, keep the layout's size.
    	int screen_word_length = getString(R.string.home_bt_screen).length();
    	float scale = screen_word_length / (Tools.isOrientationPortrait(this)? 5.5f:4.5f);
    	if(scale > 1.0f) mScreenText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f / scale);
    }   
    
    private void playSound(int sound) {
    	try {
			// Returns at once when sound is turned off in the settings; any exception during
			// playback is swallowed.
			if(!Settings.getEnableSound(this)) return;
				if (sound == SOUND_ONOFF) {
					// A new player is created on each call and released when it has played.
					MediaPlayer mp = MediaPlayer.create(this, R.raw.onoff);
					// MediaPlayer.create returns null when the player cannot be created, and then
					// no sound is played.
					if(mp != null) {
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					}
				}
    		}
    	catch(Exception e) {
    		// Do nothing.
    	}
    }  
    
    private void initWakeLock() {
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	if (pm != null) {
    		// A full wake lock keeps the screen and keyboard backlight on. Without reference
    		// counting, one release undoes any number of acquires.
    		mWakeLockFull = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
    									   "LedTorch.WakeLock.Full");
    		mWakeLockFull.setReferenceCounted(false);
    	}
    }    
    
    @SuppressWarnings("deprecation")
	private void wakeLockFull(boolean lock) {
    	if (mWakeLockFull == null) return;
    	// Called on each screen light or LED change and in onPause, so it may acquire a lock that
    	// is already held or release one that is not held.
    	if (lock)
    		mWakeLockFull.acquire();
    	else
    		mWakeLockFull.release();
    }  
    
    private void setRequestedOrientationAccordingSettings() {
		// Always-portrait wins over always-landscape; if neither is set, the sensor decides.
		if(Settings.getAlwaysPortrait(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	else
    	if(Settings.getAlwaysLandscape(this)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    	else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    }
    
	private boolean defaultSettingsDefined() {
    	SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);
		return mPrefs.getBoolean("Default_Settings_Defined", false);
	}
	
	private void defineDefaultSettings() {
		// A diagonal over 6 inches counts as a tablet. Phones without a hardware keyboard, or any
		// device for which _AppStore.getStore() returns 2, get a forced orientation.
		boolean isTablet = Tools.getDisplayDiagonalInInches(this) > 6.0f;
		boolean hasHardwareKeyboard = Tools.hasPhysicalKeyboard(this);
		boolean thisIsAmazon = _AppStore.getStore() == 2;
		if(
			(!isTablet && !hasHardwareKeyboard)
			||
			thisIsAmazon
		)
			autoDefineForceOrientation();
		
		SharedPreferences mPrefs = getSharedPreferences(getApplication().getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		// Stored even when no orientation was forced, so the defaults are decided only once.
		ed.putBoolean("Default_Settings_Defined", true);
		ed.commit();		
	}
	
	private void autoDefineForceOrientation() {
		// Locks the activity to the device's natural orientation.
		if(Tools.isNaturalOrientationPortrait(this))
			Settings.setAlwaysPortrait(this, true);
		else
			Settings.setAlwaysLandscape(this, true);
	}
	
	private void onScreenLight(boolean screen_light_on) {
		screenLight_FullScreen(screen_light_on);
		screenLight_AutoOff(screen_light_on);
	} 
	
	private void screenLight_FullScreen(boolean screen_light_on) {
        // Small and normal screens get the full-screen flag on both on and off calls, so they stay
        // full screen once the screen light has been used; only large and extra-large screens
        // clear it again.
        boolean large = Tools.isScreenLarge(this) || Tools.isScreenExtraLarge(this);
        if (!large)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else {
			if (screen_light_on)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
	} 
	
	private void screenLight_AutoOff(boolean screen_light_on) {
		if(screen_light_on) {
			// A value of 0 or less turns auto-off off, and no timer is started.
			final int minutes = Settings.getLightAutoTurnOff(this);
			if(minutes > 0) {
				// A running task is flagged so that its onPostExecute does nothing, and its sleep is
				// interrupted. The timers run beside other tasks, which do not wait for them.
				if(mAtotInstance != null) {
	    			mAtotInstance.mCancelled = true;
	    			mAtotInstance.cancel(true);
				}
				mAtotInstance = new AutoTurnOffTask();
				mAtotInstance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, minutes);
			}
		}
		else {
			// Closing the screen light stops a pending timer, so it cannot close the activity
			// later.
			if(mAtotInstance != null) {
    			mAtotInstance.mCancelled = true;
    			mAtotInstance.cancel(true);
			}
		}
	}
    		    
	/**
	 * Sleeps for the configured number of minutes, then closes the screen light and the activity.
	 * Example: 5 minutes gives a sleep of 5 * 60000 = 300000 ms.
	 */
	private class AutoTurnOffTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * Set before cancel(true); onPostExecute checks it so that a stopped timer does nothing
		 * even if its sleep has ended.
		 */
		public boolean mCancelled;
		
		protected Void doInBackground(Integer... minutes) {
			try {
				// cancel(true) interrupts this sleep; the exception is swallowed and the task
				// returns early.
				Thread.sleep(minutes[0] * 60000);
			}
			catch(Exception e) {
				// Do nothing
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			if(!mCancelled) {
				// The screen light is closed before the listener calls finish, which gives back
				// the saved brightness and releases the wake lock.
				setScreenLightState(false);
				mAutoOffListener.onAutoOff();
			}
		}
	}
}
