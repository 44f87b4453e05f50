/*
 * Lazily builds one AdWhirl layout shared by the whole process, with double-checked locking so
 * concurrent first calls create only one. The first caller's context is used; contexts passed
 * later are ignored. The layout fills the parent's width and gets a fixed height of 52 dp rounded
 * to pixels.
 */
package ch.garmevio.common.free.tools;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.common.tools.Tools;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlSingleton {

	static private AdWhirlLayout mlayoutInstance;

	static public AdWhirlLayout getLayoutInstance(Context context) {
		if (mlayoutInstance == null) {
            synchronized (AdWhirlSingleton.class) {
                if (mlayoutInstance == null) {
                	mlayoutInstance = new AdWhirlLayout(context, null);
                	mlayoutInstance.setBackgroundColor(0xaf000000);
                    ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	                
                    lp.height = (int) (Tools.dpToPx(context, 52) + 0.5f);
                    mlayoutInstance.setLayoutParams(lp);
                }
            }
        }

		return mlayoutInstance;
	}

}
