/*
 * Lets the user pick how many shakes turn off an alarm, starting from the turn-off value held in
 * the shared AlarmSettings. onCreate builds the themed screen and fills two label arrays. It then
 * turns the stored value into a picker index and either sets up the NumberPicker or, on listed
 * devices or after any setup failure, shows a number text with minus and plus buttons. Every
 * button, including OK and Cancel, uses one ShakeDialogClickListener built with this activity.
 * Results coming back from a share flow and the back key are handled in their own methods.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.actionbarsherlock.app.SherlockActivity;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

public class SetShakeActivity extends SherlockActivity {
	
	/**
	 * Picker labels in steps of five, where index i shows i*5+5: index 0 is "5", index 5 is "30"
	 * and index 198 is "995".
	 */
	String[] shakeValues = new String[199];
	NumberPicker picker ;
	/**
	 * Plain labels "1" to "1000" (index i shows i+1), loaded into the picker only when the stepped
	 * labels fail the probe in onCreate.
	 */
	String[] shakeNumbers = new String[1000];
	
	TextView numberText;
    Button minusButton;
    Button plusButton;
    /**
     * Default count and the starting value of the fallback number text; it is overwritten only
     * when the stored value parses.
     */
    int shakeCount = 30;
     
    /**
     * Set when the picker path is skipped or throws; it switches the screen to the minus/plus
     * layout.
     */
    boolean useFallbackButtons = false;
    /**
     * Created during construction, before onCreate runs, so the listener already exists when
     * minus, plus, OK and Cancel are wired to this one instance.
     */
    View.OnClickListener buttonClickListener = new ShakeDialogClickListener(SetShakeActivity.this);
    
    int themeId;
	int themeMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log("SetShakeActivity");
		themeId = AppUtils.getThemeIndex(getApplicationContext());
		themeMode = AppUtils.getThemeIndex(getApplicationContext());	
		setContentView(R.layout.set_shake_activity);
		ViewGroup root = (ViewGroup) findViewById(R.id.root);		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated against root only for its layout params, then added by hand at
		// position 0 so it sits above the rest of the layout.
		View themeHeader = inflater.inflate(AppUtils.getThemeLayout(themeId), root, false);
		root.addView(themeHeader, 0);		
		
		View headerView = findViewById(R.id.header);
		TextView title = (TextView) headerView.findViewById(R.id.tv_title);
		// The title is the third entry of the turn-off mode names.
		title.setText(getResources().getStringArray(R.array.turn_off_mode_entries)[2]);
		headerView.findViewById(R.id.settingButton).setVisibility(View.INVISIBLE);
	
		for(int i=0;i<shakeValues.length;i++){
			shakeValues[i] = Integer.toString(i*5+5);
		}
		for(int i=0;i<shakeNumbers.length;i++){
			shakeNumbers[i] = Integer.toString(i+1);
		}
		
		Logger.logError("########### shake num : "+ AlarmSettings.getInstance().getTurnOffValue());
		// 5 is the index of "30" in shakeValues, which matches the default shakeCount.
		int index = 5;
		if(AlarmSettings.getInstance().getTurnOffValue() == null || AlarmSettings.getInstance().getTurnOffValue().trim().equals("")){
			index = 5;
		}else{
			/*
			 * shakeCount는 alarm label 에 저장되고 있다.
			 * 크기가 3이하 인지 
			 */
			if(AlarmSettings.getInstance().getTurnOffValue().trim().length()>3)
				index = 5;
			else{
				// Reached only for a stored value of at most three characters. "30" gives
				// shakeCount 30 and index (30-5)/5 = 5, and "45" gives index 8, which shows "45".
				// For a non-number the first parse throws, so both the count and index 5 keep
				// their defaults.
				try{
					shakeCount = Integer.parseInt(AlarmSettings.getInstance().getTurnOffValue());
					index = (Integer.parseInt(AlarmSettings.getInstance().getTurnOffValue())-5)/5;
				}catch(Exception e){
					index=5;
				}
			}
		}
	
		// The picker is used only when AppUtils reports support, the SDK constant isn't 18 and the
		// lower-cased model name contains none of the listed substrings; every other device goes
		// straight to the buttons.
		if(AppUtils.supportsNumberPicker() && Constants.sdkVersion != 18 && !Build.MODEL.toLowerCase().contains("vivo") && !Build.MODEL.toLowerCase().contains("e380") 
				&& !Build.MODEL.toLowerCase().contains("w6500") && !Build.MODEL.toLowerCase().contains("obee")
				&& !Build.MODEL.toLowerCase().contains("d500")&& !Build.MODEL.toLowerCase().contains("z150") && !Build.MODEL.toLowerCase().contains("a20")
				&& !Build.MODEL.toLowerCase().contains("gt") && !Build.MODEL.toLowerCase().contains("919n") && !Build.MODEL.toLowerCase().contains("v370")){
			
			try{
				/*
				 * 바뀐 value값이 반영되지 않으면 갯수가 유효하지 않은 picker로 넘어간다 
				 */
				picker = (NumberPicker)findViewById(R.id.numberPicker);
				picker.setMaxValue(shakeValues.length-1);
				picker.setMinValue(0);
				picker.setWrapSelectorWheel(false);
				picker.setDisplayedValues(shakeValues);
				picker.setVisibility(View.VISIBLE);
				// Probe: set index 5 and read it back. If the picker did not keep the value, it is
				// reloaded with the 1 to 1000 labels.
				picker.setValue(5);
				
				if(picker.getValue()!=5){
					picker.setMaxValue(shakeNumbers.length-1);
					picker.setMinValue(0);
					picker.setWrapSelectorWheel(false);
					picker.setDisplayedValues(shakeNumbers);
				}
				
				// The index from the stored value is applied only after the probe, so it lands on
				// whichever label set is now loaded.
				picker.setValue(index);
				setEditTextFocusable(picker, false);
				picker.setVisibility(View.VISIBLE);
				findViewById(R.id.rlButtonNumber).setVisibility(View.GONE);
			} catch (ArrayIndexOutOfBoundsException e) {
				useFallbackButtons=true;
			} catch (NullPointerException e) {
				useFallbackButtons = true;
			} catch (Exception e){
				useFallbackButtons = true;
			}
		}
		else{
			useFallbackButtons = true;
		}
	
		if(useFallbackButtons){
			findViewById(R.id.rlButtonNumber).setVisibility(View.VISIBLE);
	        numberText = (TextView) findViewById(R.id.tvNumber);
	        // Starts from shakeCount, which is either the parsed stored value or 30.
	        numberText.setText(shakeCount+"");
	        minusButton = (Button) findViewById(R.id.btnMinus);
	        plusButton = (Button) findViewById(R.id.btnPlus);
			minusButton.setOnClickListener(buttonClickListener);
			plusButton.setOnClickListener(buttonClickListener);
			minusButton.setBackgroundResource(AppUtils.getNumberButtonBackground(themeId));
			plusButton.setBackgroundResource(AppUtils.getNumberButtonBackground(themeId));
		}
		
		Button okButton = (Button) findViewById(R.id.btnOk);
		okButton.setBackgroundResource(AppUtils.getButtonBackground(themeId));
		okButton.setOnClickListener(buttonClickListener);
		
		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setBackgroundResource(AppUtils.getButtonBackground(themeId));
		cancelButton.setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonDivider).setBackgroundResource(AppUtils.getDividerBackground(themeId));
		
	}
	
	/**
	 * Changes only the first EditText child of the picker and then stops; a picker with no
	 * EditText child is left as it is.
	 */
	public void setEditTextFocusable(NumberPicker view, boolean focusable) {
		final int count = view.getChildCount();
		for(int i =0; i < count; i++) {
			final View child = view.getChildAt(i);
			if (child instanceof EditText){
				((EditText) child).setFocusable(focusable);
				break;
			}
		}
	}	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// RESULT_OK always runs the share handling; any other result code runs it only if the
		// share-tapped flag in AlarmSettings is set.
		switch (resultCode){
		case Activity.RESULT_OK :
			Logger.logError("##########RESULT_OK");
			AppUtils.handleShareResult(this);
			
			break;
		
		default :
			if(AlarmSettings.getInstance().isShareTapped()){
				AppUtils.handleShareResult(this);
				Logger.logError("##########GlobalVar.getInstance().getShared()");
			}
			break;
		}
		// Runs for every result: the share-check service is stopped and the share-tapped flag is
		// cleared whichever branch ran.
		stopService( new Intent("internal.CheckShareService"));
		AlarmSettings.getInstance().setShareTapped(false);	
	}
	@Override
	public void onBackPressed(){
		// Posts a Short with value 1 on the shared bus before the default back handling finishes
		// the activity.
		BusProvider.getBus().post(new Short("1"));
		super.onBackPressed();
	}
}
