/*
 * Supplies a mediation custom-event banner that advertises the pro version. For users without the
 * pro version it builds a BuyProView, sets one BuyProClickListener on both the view and its
 * mAdHeart child, and hands the view to the banner listener. Pro users get the listener's a() call
 * and no view.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import shared.common.core.app.BaseApplication;

public class SmtCustomBuyPro implements CustomEventBanner {
    @Override
    public void requestBannerAd(CustomEventBannerListener adListener, Activity activity, String label, String serverParameter, d.b.a.c_2 adSize, MediationAdRequest mediationAdRequest, Object customEventExtras) {
        // Only advertise the pro version to users who don't have it yet
        if(!BaseApplication.getInstance().getAppInfo().isProVersion()) {
            View adView = new BuyProView(activity);
            BuyProClickListener clickListener = new BuyProClickListener(this, activity, adListener);
            adView.setOnClickListener(clickListener);
            // The mAdHeart child gets the same listener, so a tap on it is handled like a tap on
            // the rest of the banner.
            adView.findViewById(R.id.mAdHeart).setOnClickListener(clickListener);
            adListener.onReceivedAd(adView);
        } else {
            adListener.a();
        }

    }

    @Override
    public void destroy() {

    }
}
