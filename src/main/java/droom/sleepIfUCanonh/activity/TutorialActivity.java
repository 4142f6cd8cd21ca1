/*
 * Shows a paged tutorial whose content depends on the "category" intent extra: 1 is a five-page
 * guide, 2 a guide of up to four pages, 3 a two-page guide, and 4 and 5 are single pages. onCreate
 * finds the views, fills images and texts for the category, then calls showPage(0). showPage shows
 * one of the five page layouts and sets the previous, next and OK buttons for that page and
 * category. For category 2, checkSecurityCenter first checks whether a specific settings activity
 * exists and stores the result in securityCenterState, which both onCreate and showPage read.
 * Other helpers open external settings screens, and all clicks go to a TutorialClickListener built
 * with this activity.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class TutorialActivity extends Activity{
	/**
	 * Read from the intent. The default 0 only runs AppUtils.prepareTutorial and gets no
	 * category-specific content.
	 */
	int category;
	/**
	 * Index of the visible page, 0 to 4; onCreate resets it to 0.
	 */
	int page = 0;
	/**
	 * When true, the never-ask row stays hidden on the single-page screens.
	 */
	boolean fromCaution = false;
	LinearLayout neverAskLayout;
	Context appContext;

	TextView titleText;
	TextView securityText;
	TextView tutorialText1;
	TextView tutorialText2;
	TextView tutorialText3;
	TextView tutorialText4;
	TextView tutorialText5;

	ImageView tutorialImage1;
	ImageView tutorialImage2;
	ImageView tutorialImage3;
	ImageView tutorialImage4;
	ImageView tutorialImage5;

	LinearLayout tutorialLayout1;
	LinearLayout tutorialLayout2;
	LinearLayout tutorialLayout3;
	LinearLayout tutorialLayout4;
	LinearLayout tutorialLayout5;

	LinearLayout leftDivider;
	LinearLayout rightDivider;
	CheckBox neverAskCheckBox;

	Button okButton;
	ImageButton previousButton;
	ImageButton nextButton;
	/**
	 * 1 when the settings activity resolves and 2 when it doesn't; it is set only for category 2
	 * and stays 0 otherwise.
	 */
	int securityCenterState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		appContext = getApplicationContext();
		page = 0;
		category = getIntent().getIntExtra("category", 0);
		fromCaution = getIntent().getBooleanExtra("fromCaution", false);
		if(category==0){
			AppUtils.prepareTutorial(getApplicationContext());
		}
		okButton = (Button) findViewById(R.id.btnOk);
		previousButton = (ImageButton) findViewById(R.id.btnPrevious);
		nextButton = (ImageButton) findViewById(R.id.btnNext);

		// clickListener is a field initialised during construction, so it is already non-null here
		// even though it is declared further down.
		okButton.setOnClickListener(clickListener);
		previousButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		leftDivider = (LinearLayout) findViewById(R.id.llLeftDivider);
		rightDivider = (LinearLayout) findViewById(R.id.llRightDivider);
		neverAskLayout = (LinearLayout) findViewById(R.id.llNeverAsk);
		neverAskCheckBox = (CheckBox) findViewById(R.id.cbNeverAsk);
		// Hidden by default. Only page 0 of category 2 without the settings activity, or of
		// categories 4 and 5, shows it, and only when fromCaution is false.
		neverAskLayout.setVisibility(View.GONE);

		tutorialLayout1 = (LinearLayout) findViewById(R.id.llTutorial1);
		tutorialLayout2 = (LinearLayout) findViewById(R.id.llTutorial2);
		tutorialLayout3 = (LinearLayout) findViewById(R.id.llTutorial3);
		tutorialLayout4 = (LinearLayout) findViewById(R.id.llTutorial4);
		tutorialLayout5 = (LinearLayout) findViewById(R.id.llTutorial5);

		tutorialImage1 = (ImageView) findViewById(R.id.ivTutorial1);
		tutorialImage2 = (ImageView) findViewById(R.id.ivTutorial2);
		tutorialImage3 = (ImageView) findViewById(R.id.ivTutorial3);
		tutorialImage4 = (ImageView) findViewById(R.id.ivTutorial4);
		tutorialImage5 = (ImageView) findViewById(R.id.ivTutorial5);

		titleText = (TextView) findViewById(R.id.tvTutorialTitle);
		tutorialText1 = (TextView) findViewById(R.id.tvTutorial1);
		tutorialText2 = (TextView) findViewById(R.id.tvTutorial2);
		tutorialText3 = (TextView) findViewById(R.id.tvTutorial3);
		tutorialText4 = (TextView) findViewById(R.id.tvTutorial4);
		tutorialText5 = (TextView) findViewById(R.id.tvTutorial5);
		securityText = (TextView) findViewById(R.id.tvTutorialSecurity);
		if (category == 1) {
			titleText.setText(R.string.tutorial_title_alarm);
			tutorialImage1.setImageResource(R.drawable.tutorial_alarm1);
			tutorialImage2.setImageResource(R.drawable.tutorial_alarm2);
			tutorialImage3.setImageResource(R.drawable.tutorial_alarm3);
			tutorialImage4.setImageResource(R.drawable.tutorial_alarm4);
			tutorialImage5.setImageResource(R.drawable.tutorial_alarm5);

			securityText.setVisibility(View.GONE);
			tutorialText1.setText(R.string.tutorial_alarm1);
			tutorialText2.setText(R.string.tutorial_alarm2);
			tutorialText3.setText(R.string.tutorial_alarm3);
			tutorialText4.setText(R.string.tutorial_alarm4);
			tutorialText5.setText(R.string.tutorial_alarm5);
		} else if (category == 2) {
			// Must run before the texts below, because they depend on securityCenterState.
			checkSecurityCenter();
			titleText.setText(R.string.tutorial_title_security);
			tutorialImage1.setImageResource(R.drawable.tutorial_security_mi);
			tutorialImage2.setImageResource(R.drawable.tutorial_security3);
			tutorialImage3.setImageResource(R.drawable.tutorial_security4);
			tutorialImage4.setImageResource(R.drawable.tutorial_security5);

			// The step texts are hidden here; showPage turns tutorialText1 and securityText back
			// on for page 0 when needed.
			securityText.setVisibility(View.VISIBLE);
			tutorialText1.setVisibility(View.GONE);
			tutorialText2.setVisibility(View.GONE);
			tutorialText3.setVisibility(View.GONE);
			tutorialText4.setVisibility(View.GONE);
			
			if(securityCenterState == 1){
				tutorialText1.setText(R.string.tutorial_security1);
				securityText.setText(R.string.tutorial_security2);
			}else{
				tutorialText1.setText(R.string.tutorial_security_for_latest_version);
			}
		} else if (category == 3) {
			// Category 3 uses two images. Its first text is set here but hidden; showPage shows it
			// on page 0 and puts the same string into tutorialText2 on page 1.
			tutorialImage1.setImageResource(R.drawable.stamina_tutorial1);
			tutorialImage2.setImageResource(R.drawable.stamina_tutorial2);
			titleText.setText(R.string.tutorial_title_security);
			tutorialText1.setText(R.string.stamina_tutorial);

			securityText.setVisibility(View.GONE);
			tutorialText1.setVisibility(View.GONE);
			tutorialText2.setVisibility(View.GONE);
			tutorialText3.setVisibility(View.GONE);
			tutorialText4.setVisibility(View.GONE);
		} else if(category == 4) {
			titleText.setText(R.string.tutorial_title_security);
			tutorialText1.setText(R.string.tutorial_security_for_latest_version);
			tutorialImage1.setImageResource(R.drawable.tutorial_hawei);
			
			tutorialText1.setVisibility(View.GONE);
			tutorialText2.setVisibility(View.GONE);
			tutorialText3.setVisibility(View.GONE);
			tutorialText4.setVisibility(View.GONE);
		} else if(category == 5){
			titleText.setText(R.string.tutorial_title_security);
			tutorialText1.setText(R.string.tutorial_security_for_latest_version);
			tutorialImage1.setImageResource(R.drawable.tutorial_meizu);
			
			tutorialText1.setVisibility(View.GONE);
			tutorialText2.setVisibility(View.GONE);
			tutorialText3.setVisibility(View.GONE);
			tutorialText4.setVisibility(View.GONE);
		}
		// The tutorial always opens on the first page.
		showPage(page);
	}
	
	/**
	 * Each case shows one of the five layouts and sets the default navigation: previous hidden on
	 * page 0, next hidden on a last page, and OK visible only on a last page (INVISIBLE otherwise,
	 * so it keeps its space). Category branches then override these defaults.
	 */
	final void showPage(int currentPage){
		switch (currentPage) {
		case 0:
			tutorialLayout1.setVisibility(View.VISIBLE);
			tutorialLayout2.setVisibility(View.GONE);
			tutorialLayout3.setVisibility(View.GONE);
			tutorialLayout4.setVisibility(View.GONE);
			tutorialLayout5.setVisibility(View.GONE);

			leftDivider.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			rightDivider.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.INVISIBLE);

			if (category == 1) {
				securityText.setVisibility(View.GONE);
			}else if(category==2){
				// With the settings activity present, page 0 shows both texts and keeps the next
				// button. Otherwise page 0 becomes the only page: navigation is hidden and OK is
				// shown.
				if(securityCenterState==1){
					// 보안센터 권한 화면이 있는 경우
					tutorialText1.setVisibility(View.VISIBLE);
					securityText.setVisibility(View.VISIBLE);
				}else{
					// 보안센터 권한 화면이 없는 경우
					tutorialText1.setVisibility(View.VISIBLE);
					securityText.setVisibility(View.GONE);
					rightDivider.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					leftDivider.setVisibility(View.GONE);
					previousButton.setVisibility(View.GONE);
					okButton.setVisibility(View.VISIBLE);
					if (!fromCaution) {
						neverAskLayout.setVisibility(View.VISIBLE);
					}
				}
			} else if (category == 3) {
				tutorialText1.setVisibility(View.VISIBLE);
			}
			else if(category==4 || category==5){
				tutorialText1.setVisibility(View.VISIBLE);
				securityText.setVisibility(View.GONE);
				rightDivider.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				leftDivider.setVisibility(View.GONE);
				previousButton.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
				if (!fromCaution) {
					neverAskLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1:
			tutorialLayout1.setVisibility(View.GONE);
			tutorialLayout2.setVisibility(View.VISIBLE);
			tutorialLayout3.setVisibility(View.GONE);
			tutorialLayout4.setVisibility(View.GONE);
			tutorialLayout5.setVisibility(View.GONE);

			rightDivider.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			leftDivider.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.INVISIBLE);

			// Category 1 keeps the defaults set above.
			if (category == 1) {
			}else if(category==2){
				tutorialText1.setVisibility(View.GONE);
				securityText.setVisibility(View.GONE);
			} else if (category == 3) {
				tutorialText2.setText(R.string.stamina_tutorial);
				tutorialText2.setVisibility(View.VISIBLE);
				rightDivider.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				leftDivider.setVisibility(View.GONE);
				previousButton.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			tutorialLayout1.setVisibility(View.GONE);
			tutorialLayout2.setVisibility(View.GONE);
			tutorialLayout3.setVisibility(View.VISIBLE);
			tutorialLayout4.setVisibility(View.GONE);
			tutorialLayout5.setVisibility(View.GONE);

			rightDivider.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			leftDivider.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.INVISIBLE);
			break;
		case 3:
			tutorialLayout1.setVisibility(View.GONE);
			tutorialLayout2.setVisibility(View.GONE);
			tutorialLayout3.setVisibility(View.GONE);
			tutorialLayout4.setVisibility(View.VISIBLE);
			tutorialLayout5.setVisibility(View.GONE);

			// Page 3 is the last page for category 2 and a middle page for category 1. Other
			// categories leave the buttons as the previous call set them.
			if (category == 2) {
				rightDivider.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				leftDivider.setVisibility(View.VISIBLE);
				previousButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
			}else if(category==1){
				rightDivider.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				leftDivider.setVisibility(View.VISIBLE);
				previousButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.INVISIBLE);
			}
			break;
		// Last of the five layouts: next is hidden, and previous and OK are shown.
		case 4:
			tutorialLayout1.setVisibility(View.GONE);
			tutorialLayout2.setVisibility(View.GONE);
			tutorialLayout3.setVisibility(View.GONE);
			tutorialLayout4.setVisibility(View.GONE);
			tutorialLayout5.setVisibility(View.VISIBLE);

			rightDivider.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			leftDivider.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Asks the PackageManager whether the explicit component resolves, without starting it; a null
	 * ActivityInfo means it is not on this device.
	 */
	private void checkSecurityCenter() {
		PackageManager pm;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		boolean hasSecurityCenter = false;
		pm = getPackageManager();
		intent.setComponent(new ComponentName(
				"com.android.settings",
				"com.miui.securitycenter.permission.PermMainActivity"));
		ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);
		if (activityInfo != null)
			hasSecurityCenter = true;
		if(hasSecurityCenter){
			securityCenterState = 1;
		}else{
			securityCenterState = 2;
		}
	}
	/**
	 * Tries four explicit components in order, each attempt inside the catch of the one before,
	 * because startActivity throws when a component can't be started. Once the first two fail,
	 * whichever later branch runs shows the error toast three times, and only the final failure is
	 * logged to Crashlytics.
	 */
	final void openMiuiAutoStart(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		try{
			intent.setComponent(new ComponentName(
					"com.android.settings",
					"com.miui.securitycenter.permission.PermMainActivity"));
			// FLAG_ACTIVITY_NO_HISTORY keeps the opened screen off the back stack once the user
			// leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
		catch(Exception e){
			try{
				intent.setComponent(new ComponentName(
						"com.miui.securitycenter",
						"com.miui.permcenter.autostart.AutoStartManagementActivity"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}catch(Exception e2){
				try {
					intent.setComponent(new ComponentName(
							"com.miui.securitycenter",
							"com.miui.permcenter.MainAcitivty"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
					Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
					Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
				} catch (Exception e3) {
					try {
						intent.setComponent(new ComponentName(
								"com.miui.securitycenter",
								"com.miui.securitycenter.MainAcitivty"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
					} catch (Exception e4) {
						Crashlytics.logException(e4);
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
						Toast.makeText(getApplicationContext(), R.string.add_auto_start_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Opens one explicit component; if it can't be started, the exception is dropped and nothing
	 * is shown.
	 */
	final void openHuaweiProtect(){
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setComponent(new ComponentName(
					"com.huawei.systemmanager",
					"com.huawei.systemmanager.optimize.process.ProtectActivity"));
			startActivity(intent);
		}catch(Exception e){}
	}
	/**
	 * Same pattern with a different component, and failures are just as silent.
	 */
	final void openMeizuSafe(){
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setComponent(new ComponentName(
					"com.meizu.safe",
					"com.meizu.safe.SecurityCenterActivity"));
			startActivity(intent);
		}catch(Exception e){}
	}
	/**
	 * Uses an action string instead of a component. Only ActivityNotFoundException is caught, so
	 * any other exception propagates.
	 */
	final void openSonyStamina(){
		try{
			Intent intent = new Intent("com.sonymobile.intent.action.STAMINA_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			
		}catch(ActivityNotFoundException e){}
	}
	/**
	 * Initialised during construction, before onCreate wires it to the three buttons.
	 */
	View.OnClickListener clickListener = new TutorialClickListener(this);
	/**
	 * Back key is ignored: super is never called, so pressing back neither finishes nor leaves the
	 * tutorial.
	 */
	@Override
	public void onBackPressed(){
		return;
	}
}
