/*
 * Supplies the about screen for the LED flashlight app by filling in the AboutBox hooks. The free
 * or pro state reported by GarmevioApp selects the displayed app name, shows the pro promotion
 * only in the free edition and the thanks only in the pro edition. The get-pro action opens a
 * store link built by ShortLinkManager and records an analytics event.
 */
package ch.garmevio.ledflashlight.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;

public class About extends AboutBox {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   protected String getAppName() {
      return GarmevioApp.isFree(this) ?
         getString(R.string.app_name_free) :
         getString(R.string.app_name_pro);
   }

   @Override
   protected boolean showProPromotion() {
      return GarmevioApp.isFree(this);
   }

   @Override
   protected boolean showProThanks() {
      return GarmevioApp.isPro(this);
   }

   @Override
   protected void getPro() {
      // Always targets the pro edition of the LED app, whatever this build's package name is, so
      // the link does not depend on getThisApp.
      Uri uri = Uri.parse(ShortLinkManager.getAppLink(this, ShortLinkManager.APP_LED, ShortLinkManager.VERSION_PRO));
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
      // The event is logged only after startActivity returns without throwing.
      FlurryManager.event("AboutBox.GetPro");
   }
   
   @Override
   protected String getCodeAndDesignPersons() {
      return "Alex Marwood / Dana Kovrin";
  }

}
