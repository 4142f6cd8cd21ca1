/*
 * A confirmation dialog that can host a MoPub banner passed in by the caller. onCreate inflates
 * the layout, moves the banner into the ad container and shows the container only when the
 * banner's tag is 1; after that, CloseDialogAdListener shows or hides it as ads load or fail. Both
 * buttons share one CloseDialogClickListener, which reads the context field and dismisses the
 * dialog. destroyAd destroys the banner and drops the reference, so a null adView later just hides
 * the container.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class CloseDialog extends Dialog {
	Context context;
	Button okButton, noButton;
	LinearLayout titleLayout;
	AlertDialog.Builder dialogBuilder;
	RelativeLayout adContainer;
	MoPubView adView;
	MoPubView.BannerAdListener adListener = new CloseDialogAdListener(this);
	View.OnClickListener clickListener = new CloseDialogClickListener(this);
	
	public CloseDialog(Context context, MoPubView adView) {
		super(context);
		this.context = context;
		this.adView = adView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		int themeIndex = AppUtils.getThemeIndex(context);
		setContentView(R.layout.close_dialog);

		adContainer = findViewById(R.id.rlAdContent);
		if (adView == null) {
			adContainer.setVisibility(View.GONE);
		} else {
			try {
				adContainer.addView(adView);
			} catch (IllegalStateException ise) {
				if(adView.getParent() != null) {
					((ViewGroup)adView.getParent()).removeView(adView);
				}
				adContainer.addView(adView);
			}
			
			adView.setBannerAdListener(adListener);

			// A null tag or any tag other than 1 keeps the container hidden until a load event
			// arrives.
			if (adView.getTag() == null || (Integer)adView.getTag() != 1) {
				adContainer.setVisibility(View.GONE);
			} else {
				adContainer.setVisibility(View.VISIBLE);
			}
		}
		
		titleLayout = findViewById(R.id.llTitle);
		okButton = findViewById(R.id.btnOk);
		noButton = findViewById(R.id.btnNo);
		
		okButton.setBackgroundResource(AppUtils.getThemeBackground(themeIndex));
		noButton.setBackgroundResource(AppUtils.getThemeBackground(themeIndex));
		
		
		okButton.setOnClickListener(clickListener);
		noButton.setOnClickListener(clickListener);
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(null);
		dialogBuilder.setPositiveButton(null, null);
		dialogBuilder.setNegativeButton(null, null);
	}
	
	public void destroyAd() {
		if(adView != null) {
			adView.destroy();
			adView = null;
		}
	}

}
