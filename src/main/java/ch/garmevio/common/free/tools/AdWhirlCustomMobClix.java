/*
 * Shows a Mobclix banner as a custom network inside the shared ad layout. One ad view is kept per
 * instance and reused: each showCustom creates or resumes it, wraps it in a fresh layout and posts
 * that wrapper to the ad layout's handler. The wrapper reports window visibility through two
 * handlers that resume or pause the banner. Load results drive rotation: a failure, or an
 * exception while showing, rotates to the next network at once, while a success resets the
 * rollover and schedules the next rotation with a delay.
 */
package ch.garmevio.common.free.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class AdWhirlCustomMobClix implements MobclixAdViewListener {
	
	private Activity mActivity;
	private MobclixAdView mAdView;
	
	public AdWhirlCustomMobClix(Activity activity){
		mActivity = activity;
	}

	public void showCustom(){
		try {
			Log.d("MOBCLIX", "Showing mobclix banner - starting");
			
			// New banner
			if ( mAdView == null ) {
				mAdView = new MobclixMMABannerXLAdView(mActivity); 
				mAdView.addMobclixAdViewListener(this);
				mAdView.setTestMode(false);
			} else {
				// A reused view is resumed and must leave its previous wrapper first, since
				// Android refuses to add a view that already has a parent.
				mAdView.resume();				
				// The banner shown before still hangs in its old wrapper.
				if ( mAdView.getParent() != null ) ((ViewGroup) mAdView.getParent()).removeView(mAdView);
			}
			
			// Add banner to layout. Show layout.
			MyLayout boxingLayout = new MyLayout(mActivity);
			// Messages go to handlers, so pause and resume run on the thread that created this
			// object, not wherever visibility changed.
			boxingLayout.mOnVisibleListener = mVisibleHandler;
			boxingLayout.mOnHiddenListener = mHiddenHanler;
			boxingLayout.addView(mAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			// Finally. Show whole package
			AdWhirlLayout adWhirlLayout = AdWhirlSingleton.getLayoutInstance(mActivity);				
			adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, boxingLayout));
			
			Log.d("MOBCLIX", "Showing mobclix banner - done");
			
		} catch (Exception e){
			Log.d("MOBCLIX", "NASTY EXCEPTION:" + e.getMessage());
			e.printStackTrace();
			// Any failure while showing falls back to the next network immediately.
			AdWhirlSingleton.getLayoutInstance(mActivity).rotateThreadedNow();
		}
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public void onAdClick(MobclixAdView arg0) {
		Log.d("MOBCLIX", "Mobclix ad was clicked");
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {
		
	}

	@Override
	public void onFailedLoad(MobclixAdView arg0, int error) {
		Log.d("MOBCLIX", "Mobclix FAILED :-( Calling rollover to get next network");
		AdWhirlSingleton.getLayoutInstance(mActivity).rotateThreadedNow();		
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView adv) {
		
		Log.d("MOBCLIX", "Mobclix LOADED OK with ID:" + adv.getIp());
		
		AdWhirlLayout adWhirlLayout = AdWhirlSingleton.getLayoutInstance(mActivity);
		// Success keeps this banner on screen until the delayed rotation.
		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.rotateThreadedDelayed();		
	}

	@Override
	public String query() {
		return null;
	}
	
	private class MyLayout extends LinearLayout {

		private Handler mOnHiddenListener;
		private Handler mOnVisibleListener;

		public MyLayout(Context context) {
			super(context);
		}
		
		@Override
		protected void onWindowVisibilityChanged(int visibility) {
			if (visibility == View.VISIBLE) {
				if ( mOnVisibleListener != null ) {
					Message msg = mOnVisibleListener.obtainMessage();  
					mOnVisibleListener.sendMessage(msg);
				}
			}
			if (visibility != View.VISIBLE) {
				if ( mOnHiddenListener != null ) {
					Message msg = mOnHiddenListener.obtainMessage();  
					mOnHiddenListener.sendMessage(msg);
				}
			}
		}
		
	}	
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, which that
	 * thread must have.
	 */
	private Handler mVisibleHandler = new Handler(){
	     @Override 
	     public void handleMessage(Message msg) {
	    	 if ( mAdView != null ){
	    		 Log.d("MOBCLIX", "resuming mobclix banner");
		    	 // Banner visible again. Resume live feed.
	    		 mAdView.resume();
	    	 }
	     }
	};

	private Handler mHiddenHanler = new Handler(){
	     @Override 
	     public void handleMessage(Message msg) {
	    	 if ( mAdView != null ){
	    		Log.d("MOBCLIX", "pausing mobclix banner");
	    		
	    		// Banner is hidden. Pause live feed.
	    		mAdView.pause();
	    	 }
	     }
	};

}
