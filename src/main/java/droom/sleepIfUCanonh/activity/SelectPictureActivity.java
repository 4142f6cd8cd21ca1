/*
 * Shows the pictures stored in the app's files directory in a grid and manages the picture kept as
 * the alarm's turn-off value through AlarmSettings. onCreate runs loadPictures, which fills the
 * parallel lists bitmapList and fileNames and deletes files whose names fail a name filter;
 * PictureAdapter then draws those lists and highlights the entry matching the stored value. The
 * camera button and permission results start a capture activity with request code 3, and
 * onActivityResult either checks a returned image path with ImageMatcher or saves a new PNG from a
 * camera result. Outcomes go out on the BusProvider bus: 1 after a selection, 0 after the selected
 * picture is deleted, and pendingResult on back press.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileUtils;
import droom.sleepIfUCanonh.utils.ImageMatcher;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

/**
 * Grid-item clicks go to PictureItemClickListener, long presses open a one-entry delete menu, and
 * camera results come back to onActivityResult.
 */
public class SelectPictureActivity extends Activity {
	GridView gridView;
	PictureAdapter adapter;
	TextView emptyText;
	/**
	 * bitmapList and fileNames are filled together, so the same index in each is the same picture
	 * and the same grid position; bitmaps is sized to the directory's file count and may end with
	 * unused slots.
	 */
	ArrayList<Bitmap> bitmapList;
	ArrayList<String> fileNames;
	Bitmap []bitmaps;
	View headerView;
	int theme;
	int highlightColor;
	File directory;
	LinearLayout loadingView;
	ArrayList<File> files;
	String filesPath;
	ImageView arrowView;

	/**
	 * Grid position of the picture whose name matches the last path segment of the stored turn-off
	 * value; stays -1 until loadPictures finds a match.
	 */
	int selectedIndex = -1;
	int deleteFailCount;
	/**
	 * Lets getView draw the highlight for selectedIndex once; it is cleared after the highlight is
	 * drawn, or when the stored name fails the name checks.
	 */
	boolean highlightPending = true;
	static boolean pictureWrong = false;
	boolean listEmpty = true;

	boolean hasError = false;
	/**
	 * Posted on back press; starts as 1 and becomes 0 once the selected picture is deleted from
	 * the context menu.
	 */
	Short pendingResult = new Short("1");
	ImageMatcher featureExtractor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log("SelectPictureActivity");
		theme = AppUtils.getThemeIndex(getApplicationContext());
		highlightColor = AppUtils.getHighlightColor(getApplicationContext());
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_select_picture);

		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bottomBar = inflater.inflate(AppUtils.getButtonLayout(theme),
				root, false);
		root.addView(bottomBar, 0);
		headerView = findViewById(R.id.header);
		TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.select_picture);

		// With the "error" extra set, a successful capture still stores the new turn-off value but
		// the activity stays open instead of calling finishWithSelection.
		hasError = getIntent().getBooleanExtra("error",false);
		if(hasError) {
			Toast.makeText(this, R.string.picture_wrong, Toast.LENGTH_LONG).show();
			Toast.makeText(this, R.string.picture_wrong, Toast.LENGTH_LONG).show();
		}

		ImageButton settingButton = (ImageButton) headerView.findViewById(R.id.settingButton);
		settingButton.setImageResource(R.drawable.ico_cam_fill);
		settingButton.setOnClickListener(new CameraButtonClickListener(this));


		gridView = (GridView) findViewById(R.id.turnOffGridView);
		emptyText = (TextView) findViewById(R.id.thereIsNoPicture);
		arrowView = (ImageView) findViewById(R.id.ivArrow);
		loadingView = (LinearLayout) findViewById(R.id.llLoadingView);
		loadingView.setVisibility(View.GONE);

		// loadPictures must run before the adapter is built, because getCount reads bitmapList,
		// and before refreshVisibility, which reads the listEmpty flag that loadPictures sets.
		filesPath = this.getFilesDir().getAbsolutePath();
		loadPictures(filesPath);
		refreshVisibility();

		adapter = new PictureAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PictureItemClickListener(this));
		registerForContextMenu(gridView);
	}

	/**
	 * Disables FakeActivity, then on the first call only (counter "PictureToast" in prefs "First"
	 * goes 0 to 1) hints at choosing a default camera when more than one app handles the capture
	 * intent; if starting the capture throws, the activity finishes.
	 */
	final void launchCamera(){
		ComponentName componentName = new ComponentName(this,FakeActivity.class);
		this.getPackageManager().setComponentEnabledSetting(
				componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		SharedPreferences pref = getSharedPreferences("First", 0);
		int count = pref.getInt("PictureToast",0);
		if(count<1){
			SharedPreferences.Editor editor = pref.edit();
			count+=1;
			editor.putInt("PictureToast",count);
			editor.commit();
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> cameraApps = this.getPackageManager().queryIntentActivities(captureIntent, 0);
			if(cameraApps!=null && cameraApps.size() > 1){
				Toast.makeText(getApplicationContext(), R.string.select_default_camera, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), R.string.select_default_camera, Toast.LENGTH_LONG).show();
			}
		}
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
		} catch (Exception e) {
			Toast.makeText(this, R.string.camera_not_working, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, v.getId(), 0, R.string.turn_off_delete_picture);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// for deleting
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Position of the long-pressed grid cell.
		int index = info.position;
		ArrayList<File> shownFiles = new ArrayList<File>();
		// The menu position is used as an index into this list, so it is built from fileNames,
		// the pictures the grid shows, in the same order.
		for (String name : fileNames) {
			shownFiles.add(new File(directory, name));
		}

		File deleteFile = shownFiles.get(index);
		deleteFile.delete();
		// loadPictures moves selectedIndex to the selected picture's new position, so the
		// position before the deletion is kept for the check below.
		int previousSelectedIndex = selectedIndex;
		loadPictures(filesPath);
		Logger.logError("####sel : "+selectedIndex+", adapter pos : "+index);
		if(previousSelectedIndex == index){
			AlarmSettings.getInstance().setTurnOffValue(null);
			pendingResult = new Short("0");
			BusProvider.getBus().post(new Integer(0));
		}
		// A new adapter is attached because loadPictures replaced bitmapList and fileNames with
		// new lists.
		adapter = new PictureAdapter(this);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);
		refreshVisibility();

		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {

		// Only request code 3313 is handled here; any other code goes to the superclass.
		switch (requestCode) {
			case 3313: {

				boolean showRationale = false;
				int refused = 0;
				// Any denied permission sets refused; a denial for which
				// shouldShowRequestPermissionRationale returns false also sets showRationale. For
				// example, CAMERA denied with no rationale gives refused 1 and showRationale true,
				// so the permission flag is reset and a toast is shown.
				for(int i = 0; i < permissions.length; i++){
					if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Logger.logError("Permission Granted: " + permissions[i]);
					}else if(grantResults[i] == PackageManager.PERMISSION_DENIED){
						Logger.logError("Permission Denied: " + permissions[i]);
						if(permissions[i].equals(Manifest.permission.CAMERA)){
							if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
								showRationale = true;
								refused = 1;
								continue;
							}
						} else if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
							if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
								showRationale = true;
								refused = 1;
								continue;
							}
						} else if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
							if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
								showRationale = true;
								refused = 1;
								continue;
							}
						}
						refused = 1;
					}
				}

				if(refused == 1){
					if(showRationale == true){
						AppUtils.resetPermissionFlag(getApplicationContext());
						Toast.makeText(getApplicationContext(), R.string.request_permission, Toast.LENGTH_LONG).show();
					}
				}else {
					// When every permission was granted, the preview activity is chosen by
					// useLegacyCamera and started with request code 3, so its result returns to
					// onActivityResult.
					boolean legacyCamera = AppUtils.useLegacyCamera();
					final Intent cameraIntent;
					if(legacyCamera==true) {
						cameraIntent = new Intent(this, CameraPreviewActivity.class);
					}else{
						cameraIntent = new Intent(this, Camera2PreviewActivity.class);
					}
					cameraIntent.putExtra("from_registration", true);
					startActivityForResult(cameraIntent, 3);
				}

			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logError("onActivityResult");
		// The loading view and header are reset for every result, before the request code is
		// checked.
		loadingView.setVisibility(View.GONE);
		headerView.setVisibility(View.VISIBLE);
		if (requestCode == 3) {
			// Result 32 brings a file path in "image_path"; the OpenCV natives are loaded before
			// the ImageMatcher is built, and the matcher is configured once and reused.
			if(resultCode==32){
				String filepath = data.getStringExtra("image_path");
				Loader.load(opencv_java.class);// load lib manually
				if(featureExtractor == null){
					featureExtractor = new ImageMatcher();
					featureExtractor.configure(1000, 15, 1.0, this.getApplicationContext().getFilesDir().getAbsolutePath());
				}
				BitmapFactory.Options options =  new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap featureImage = BitmapFactory.decodeFile(filepath, options);

				if(featureImage==null) {
					Toast.makeText(this, R.string.picture_wrong, Toast.LENGTH_SHORT).show();
				} else {
					int keypointCount = featureExtractor.countKeypoints(featureImage);
					Logger.logError("nomOfFeature: " + keypointCount);

					if( (Constants.sdkVersion <= 10 || (AppUtils.isLegacyDevice() && !AppUtils.useLegacyCamera())) ){
						AppUtils.reportException(null);
					}

					// An image with fewer than 30 keypoints is deleted and a retry toast is shown;
					// for example, 29 keypoints deletes the file, while 30 stores the path as the
					// turn-off value.
					if(keypointCount < 30){
						Logger.logError("deleted: "+new File(filepath).delete());
						Toast.makeText(this, R.string.focus_out_retry, Toast.LENGTH_SHORT).show();
					}else{
						AlarmSettings.getInstance().setTurnOffValue(filepath);
						Logger.logError("picture saved path :" + filepath);

						if(!hasError)
							finishWithSelection();
					}
				}
			}
			else if (resultCode == RESULT_OK) {
				Bitmap bm = null;
				int removeIndex = -1;
				if(data !=null && data.getExtras()!=null){
					bm = getLatestCameraImage();
					if(bm==null){
						//get from intent.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						if(bitmap!=null) {
							//resampling
							bm = resample(bitmap);
						}else{
							Toast.makeText(this, R.string.camera_not_working, Toast.LENGTH_LONG).show();
							finish();
						}
					}
					//delete
					try{
						// delete returns a row count, so any completed call, even one that removed
						// 0 rows, skips deleteRecentImage; only missing extras or a thrown
						// exception leave removeIndex at -1.
						removeIndex= this.getContentResolver().delete(data.getData(), null, null);
					}catch (Exception e){
					}
				}else{
					bm = getLatestCameraImage();
				}

				if(removeIndex!=-1){
					Logger.logError("removed index : "+removeIndex);
				}else{
					deleteRecentImage();
				}

				// if taken by camera
				if (bm != null) {
					String path = saveBitmap(this, bm);
					if (path == null) {
						Toast.makeText(this, R.string.picture_wrong, Toast.LENGTH_SHORT).show();
						return;
					}
					AlarmSettings.getInstance().setTurnOffValue(path);
					Logger.logError("picture saved path :" + path);

					if(!hasError)
						finishWithSelection();
				}
			} else if (resultCode == 31) {
				// Static flag set when the capture activity returns result code 31.
				pictureWrong = true;
				Toast.makeText(this, R.string.picture_wrong,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Posts 1 on the bus before finishing, so subscribers see the selection event before the
	 * activity closes.
	 */
	final void finishWithSelection(){
		BusProvider.getBus().post(new Integer(1));
		Toast.makeText(this, R.string.photo_selected, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * //Input : directory Path // Output : n x bitmap, fileName
	 */
	private void loadPictures(String directoryPath) {
		// selectedIndex is set from index before the name filter is applied, and index counts only
		// pictures that are kept, so a kept matching file's index equals its grid position.
		bitmapList = new ArrayList<Bitmap>();
		fileNames = new ArrayList<String>();

		directory = new File(directoryPath);
		int numOfFiles = directory.listFiles().length;
		String reservedLabel = AlarmSettings.getInstance().getTurnOffValue();
		String selectedFileName = null;
		if (reservedLabel != null) {
			String[] strs = reservedLabel.split("/");
			selectedFileName = strs[strs.length - 1];
		}

		deleteFailCount = 0;
		bitmaps = new Bitmap[numOfFiles];
		int index = 0;

		if (directory.listFiles().length > 0) {
			listEmpty = false;
			File[] files = directory.listFiles();
			for (File file : files) {
				String str = file.getName();
				Logger.logError("load Image , str : " + str);
				if (selectedFileName != null) {
					if (selectedFileName.equals(str)) {
						selectedIndex = index;
						Logger.logError("SELECT :"+selectedIndex);
					}
				}
				// Only names exactly 10 characters long that do not start with 'P' and contain
				// none of the listed substrings are shown; every other file is deleted. A file
				// that fails to delete is counted in deleteFailCount.
				if (str.length() == 10 && !str.toLowerCase().contains("fabric") && !str.toLowerCase().contains("ga") && !str.toLowerCase().contains("ad") && !str.toLowerCase().contains("cauly") && !str.toLowerCase().contains("mobfox") && str.charAt(0) != 'P') {
					bitmaps[index] = decodeSampled(directoryPath + "/" + str);
					// decodeSampled can return null, and getRowBytes then throws; the catch skips
					// the file without adding it or advancing index.
					try {
						Logger.logError("bitmap num " + index + ", byte:"	+ bitmaps[index].getRowBytes());
						bitmapList.add(bitmaps[index]);
						fileNames.add(str);
						index++;
					} catch(Exception ne){
						Logger.logError("getRowByte, NPE : "+str);
					}
				}else{
					boolean deleted = file.delete();
					if (!deleted) {
						deleteFailCount++;
						Logger.logError("couldn't delete " + file.getName()	+ ", inc file Num to " + deleteFailCount);
					}
				}
			}
		}
		// The directory is treated as empty when every file left in it is one that could not be
		// deleted; an empty directory gives 0 == 0 and is empty too.
		if (directory.listFiles().length == deleteFailCount) {
			listEmpty = true;
		}

		// A stored name that fails the name checks clears the turn-off value and turns off the
		// highlight.
		if (selectedFileName != null) {
			if (selectedFileName.length() != 10 || selectedFileName.toLowerCase().contains("fabric") || selectedFileName.toLowerCase().contains("ga") || selectedFileName.toLowerCase().contains("ad") || selectedFileName.toLowerCase().contains("cauly") || selectedFileName.charAt(0) == 'P'){
				highlightPending = false;
				AlarmSettings.getInstance().setTurnOffValue(null);
			}
		}
	}

	/**
	 * Reads bitmapList, fileNames, selectedIndex and highlightPending from the activity, so it
	 * must be rebuilt or notified after loadPictures replaces them.
	 */
	class PictureAdapter extends BaseAdapter {
		private Context context;
		public PictureAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return bitmapList.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(this.context);
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				// Each cell is a square one third of the screen width; for example, a
				// 1080-pixel-wide screen gives 360-by-360 cells.
				int length = metrics.widthPixels / 3;
				imageView.setLayoutParams(new GridView.LayoutParams(length, length));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setBackgroundResource(AppUtils.getButtonBackground(theme));
				imageView.setPadding(6, 6, 6, 6);
			} else {
				imageView = (ImageView) convertView;
			}

			if (fileNames.get(position).length() == 10
					&& fileNames.get(position).charAt(0) != 'P'
					&& !fileNames.get(position).contains("ga")
					&& !fileNames.get(position).contains("fabric") 
					&& !fileNames.get(position).contains("cauly")
					&& !fileNames.get(position).contains("ad")) {
				imageView.setImageBitmap(bitmapList.get(position));
			}

			// The highlight uses wider padding and the theme's highlight color, and because
			// highlightPending is cleared here it is drawn on the first getView call for that
			// position.
			if (  highlightPending == true && position == selectedIndex) {
				imageView.setPadding(11,11,11,11);
				imageView.setBackgroundColor(getResources().getColor(highlightColor));
				highlightPending = false;
			} else if (position != selectedIndex) {
				// A recycled cell may still carry the highlight of the position it showed before.
				imageView.setBackgroundResource(AppUtils.getButtonBackground(theme));
				imageView.setPadding(6, 6, 6, 6);
			}

			return imageView;
		}
	}

	/**
	 * Shows the grid when there are pictures, otherwise the empty-state text and arrow.
	 */
	private void refreshVisibility() {
		if (!listEmpty) {
			gridView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			arrowView.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decodes at half size in RGB_565 and retries at a quarter size; for example, a 4000x3000 file
	 * decodes to 2000x1500, then 1000x750. If both fail, the activity finishes and null is
	 * returned.
	 */
	private Bitmap decodeSampled(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if(bitmap==null) {
			options.inSampleSize = 4;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if(bitmap==null) {
				Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
				finish();
			}
		}
		return bitmap;
	}

	/**
	 * Round-trips the bitmap through a PNG byte array to decode it again in RGB_565 at full size;
	 * it falls back to half size, and on OutOfMemoryError to a quarter size, after which the
	 * activity finishes.
	 */
	private Bitmap resample(Bitmap input) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		input.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] pngBytes = baos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, options);

		if(bitmap == null){
			Logger.logError("samplingBitmap of SECOND_SAMPLING_SIZE");
			options.inSampleSize = 2;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, options);
			}catch(OutOfMemoryError oome1){
				options.inSampleSize = 4;
				bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, options);
				Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
				Crashlytics.logException(oome1);
				finish();
			}
		}
		return bitmap;
	}

 	/**
 	 * Rotates by orientation degrees; when a new bitmap is created, the input is recycled and the
 	 * result replaces it. An orientation of 0, a null input or an OutOfMemoryError returns the
 	 * input as it was.
 	 */
 	public Bitmap rotateBitmap(Bitmap input, int orientation) {
		if (orientation != 0 && input != null) {

			Logger.logError("rotate, orientation: " + orientation);
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation, input.getWidth(), input.getHeight());
			try {
				Bitmap output = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
				if (input != output) {
					input.recycle();
					input = output;
				}
			} catch (OutOfMemoryError e) {
				Logger.logError("orientation: "+orientation+", OOM.. just return original pic");
			}
		}
		return input;
	}

	/**
	 * Returns the newest MediaStore image as a bitmap, or null when there is none, the query
	 * fails, or it is too old to come from the capture that just ended.
	 */
	public Bitmap getLatestCameraImage() {
		Bitmap bm = null;
		/** Init resources */
		Uri baseUri = null;
		Cursor cr = null;

		String cameraImagePath = null;
		String orientationColumn = "orientation";
		String cameraImageColumn = MediaStore.Images.Media.DATA;
		String cameraImageDate = "datetaken";

		/** Resources assignments */
		String[] projection = { cameraImageColumn, orientationColumn,
				cameraImageDate };
		Long date = null;
		baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		try {
			if (baseUri != null) {

				try {
					/** Camera image query */
					cr = this.getContentResolver()
							.query(			baseUri,
									projection,
									null,
									null,
									cameraImageDate);
				} catch (Exception ex1) {
					Crashlytics.logException(ex1);
					cr = null;
				}

				// Sorted by date taken, so the last row of the query is the newest image.
				if (cr != null && cr.moveToLast()) {

					cameraImagePath = cr.getString(0);
					// A null date becomes 0, so the age check below always treats such a row as
					// too old.
					date = cr.getString(2) == null ? 0 : Long.parseLong(cr
							.getString(2));

					// Images taken more than 8000 ms ago are rejected; for example, an image taken
					// 9000 ms ago returns null, so the caller falls back to the intent's bitmap.
					if (System.currentTimeMillis() - date > 8000) {
						if (cr != null && !cr.isClosed())
							cr.close();
						return null;
					}

					// Decoded at a quarter size, or an eighth if that fails, and then turned
					// upright using the orientation column.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = 4;
					bm = BitmapFactory.decodeFile(cameraImagePath, options);

					if(bm==null){
						options.inSampleSize = 8;
						bm = BitmapFactory.decodeFile(cameraImagePath, options);
					}

					if (bm != null) {
						bm = rotateBitmap(bm, cr.getInt(1));
					}
				}
			}
		} finally {
			if (cr!= null && !cr.isClosed())
				cr.close();
		}
		return bm;
	}

	/**
	 * Deletes the gallery copy when the capture result's own URI could not be deleted; the
	 * projection order puts _id in column 4 and the date in column 2.
	 */
	public void deleteRecentImage(){
		String cameraImageColumn = MediaStore.Images.Media.DATA;
		String cameraImageDate = "datetaken";
		String cameraImageName= "_display_name";
		String cameraImageSize= "_size";
		String cameraImageID = "_id";

		/** Resources assignments */

		String[] projection = { cameraImageSize,cameraImageName,cameraImageDate,cameraImageColumn,cameraImageID};


		Uri baseUri = null;
		Long date = 0L;

		/** Init resources */
		baseUri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = getContentResolver();

		Cursor cur = null;

		try {
			if (baseUri != null) {
				try {
					/** Camera image query */
					cur = cr
							.query(baseUri, projection, null, null, cameraImageDate);
				} catch (Exception ex1) {
					Crashlytics.logException(ex1);
					cur = null;
				}
				if (cur != null && cur.moveToLast()) {
					// A row with no date taken is left alone.
					if(cur.getString(2) != null){
						date = Long.parseLong(cur.getString(2));
						Logger.logError("compare time"+(System.currentTimeMillis() - date));
						// Only the last MediaStore row (the newest by date taken) is deleted, and only
						// if it was taken under 30 seconds ago.
						if(System.currentTimeMillis() - date < 30000){
							cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"_id="+cur.getString(4), null);
						}
					}
				}
			}
		}finally{
			if (cur!= null && !cur.isClosed())
				cur.close();
		}
	}

	/**
	 * Gets a new path from FileUtils.newFilePath and writes the bitmap as PNG at quality 100;
	 * try-with-resources closes the stream even when the write throws.
	 */
	private String saveBitmap(Context context, Bitmap bitmap) {
		String path = null;
		try {
			path = FileUtils.newFilePath(context);

			try (final FileOutputStream out = new FileOutputStream(path)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
		} catch (final Exception e) {
			// A failed write returns null, and the caller then stores no label.
			path = null;
		}
		return path;
	}

	@Override
	public void onBackPressed() {
		// pendingResult is posted before super.onBackPressed finishes the activity.
		BusProvider.getBus().post(pendingResult);
		super.onBackPressed();
	}
}
