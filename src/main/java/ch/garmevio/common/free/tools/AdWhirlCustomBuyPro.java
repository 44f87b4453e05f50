/*
 * Shows an in-house "get pro" banner in the shared ad layout, with a heading and one pro feature
 * chosen from the app's list. One touch listener serves the banner and both texts: it highlights
 * the banner while the finger is on it and, on a release inside, opens the pro version's link and
 * logs an analytics event. After the banner is posted, the ad rotation is reset and scheduled
 * again, so another network follows later.
 */
package ch.garmevio.common.free.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.free.R;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.tools.Tools;

import com.adwhirl.AdWhirlLayout;

import java.util.List;

public class AdWhirlCustomBuyPro {


	private Activity mActivity;
	
	private View.OnTouchListener mCustomBuyProLayoutTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			final int color_normal 		= 0xb0000010;
			final int color_pressed 	= 0x808080a0;
			
			// The banner is found by id in the shared layout on every event; if it is absent
			// nothing changes, but the event is still consumed.
			View customBuyPro = AdWhirlSingleton.getLayoutInstance(mActivity).findViewById(R.id.mCustomBuyPro);
			
			if (customBuyPro  != null){
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					customBuyPro.setBackgroundColor(color_pressed);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL){
					customBuyPro.setBackgroundColor(color_normal);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE){
					// Dragging off the touched view drops the highlight and dragging back restores
					// it, the same test that decides on release.
					if (Tools.inViewRect(event, view) == true){
						customBuyPro.setBackgroundColor(color_pressed);
					} else {
						customBuyPro.setBackgroundColor(color_normal);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP){
					customBuyPro.setBackgroundColor(color_normal);
					if (Tools.inViewRect(event, view) == true){
						Uri uri = Uri.parse(ShortLinkManager.getAppLink(mActivity, ShortLinkManager.getThisApp(mActivity), ShortLinkManager.VERSION_PRO));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mActivity.startActivity(intent);
						
						FlurryManager.event("CustomEvent.CustomBuyPro");
					}
				}
			}
			
			// Consuming every event keeps the gesture here, so MOVE and UP reach this listener.
			return true;
		}
	};
	
	public AdWhirlCustomBuyPro(Activity activity){
		mActivity = activity;
	}

	public void showCustom(){
		
		Log.d("BUYPRO", "Showing Buy Pro - start");
		
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout customBuyPro = (LinearLayout) inflater.inflate(R.layout.adwhirl_custom_buy_pro, null);
		
		TextView mTextTop = (TextView) customBuyPro.findViewById(R.id.mTextTop);
		TextView mTextBottom = (TextView) customBuyPro.findViewById(R.id.mTextBottom);
		mTextTop.setText(R.string.get_pro_button);
		
		List<String> features = ((GarmevioApp)mActivity.getApplication()).getProFeaturesAll();
		try {
			long time = System.currentTimeMillis();
			// The clock's milliseconds modulo the list size choose a feature; an empty list throws
			// on the modulo, a null list on size, and both leave the bottom text empty.
			String promo_text = features.get((int)(time % features.size()));
			mTextBottom.setText(promo_text);		
		} catch (Exception e){
			mTextBottom.setText("");
		}
		
		customBuyPro.setOnTouchListener(mCustomBuyProLayoutTouchListener);

		mTextTop.setOnTouchListener(mCustomBuyProLayoutTouchListener);
		mTextBottom.setOnTouchListener(mCustomBuyProLayoutTouchListener);

		AdWhirlLayout adWhirlLayout = AdWhirlSingleton.getLayoutInstance(mActivity);				
		// The banner is handed to the layout's handler to be shown, not added to a view here.
		adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, customBuyPro));
		
        try {
        	// A null pointer here, such as a layout with no manager yet, is ignored; the banner is
        	// already posted.
        	AdWhirlSingleton.getLayoutInstance(mActivity).adWhirlManager.resetRollover();
        	AdWhirlSingleton.getLayoutInstance(mActivity).rotateThreadedDelayed();
        } catch (NullPointerException e) {           
        }
		
        Log.d("BUYPRO", "Showing Buy Pro - done");
        
	}
}
