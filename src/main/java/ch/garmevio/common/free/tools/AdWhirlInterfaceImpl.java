/*
 * Shared AdWhirl interface object whose methods show the in-house pro banner. getInstance creates
 * one instance and swaps in the latest activity on every call, so banners are built for the most
 * recent caller.
 */
package ch.garmevio.common.free.tools;

import android.app.Activity;
import android.util.Log;

import ch.garmevio.common.tools._AppStore;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlInterfaceImpl implements AdWhirlLayout.AdWhirlInterface {
	
	private Activity mActivity;
	private boolean mCustomBuyProCalled;
	
	private static AdWhirlInterfaceImpl mInstance;
	
	public static AdWhirlInterfaceImpl getInstance(Activity activity){
		if (mInstance == null) {
            synchronized (AdWhirlInterfaceImpl.class) {
                if (mInstance == null) {
                    mInstance = new AdWhirlInterfaceImpl();
                }
            }
        }

		mInstance.mActivity = activity;
		
		return mInstance;
	}

	@Override
	public void adWhirlGeneric() {
	}
	
	public void singleCaller_CustomBuyPro(){
		// The flag lets the pro banner be requested at most once for the singleton's lifetime;
		// later calls do nothing.
		if (!mCustomBuyProCalled){
			mCustomBuyProCalled = true;
			CustomBuyPro();
		}		
	}

	public void CustomBuyPro(){
		if ( _AppStore.hideBuyPro() == false ) {
			Log.d("ADWHIRLCUSTOM", "Called CustomBuyPro");
			
			AdWhirlCustomBuyPro custom = new AdWhirlCustomBuyPro(mActivity);
			custom.showCustom();
		}
	}
	
	public void CustomMobclix(){
	}
	
	public void CustomMobclixSafe(){
	}	
	
}
