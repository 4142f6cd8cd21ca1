/*
 * A SurfaceView that opens a device camera when its surface is created, attaches it as the preview
 * display, picks one size supported for both pictures and previews, sets a focus mode, and
 * releases the camera when the surface is destroyed. Each failure path logs to the logger, the
 * file log and Crashlytics, then calls the listener's onReady as an error signal. The camera field
 * is handed out through getCamera and set to null by releaseCamera, so the methods that use it
 * test it or catch the failure. Preview actually starts in surfaceChanged, and setAdditionalParams
 * toggles the torch once a camera is open.
 */
package droom.sleepIfUCanonh.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	Camera camera;
	Context context;
	/**
	 * Called on every failure path; despite the method name onReady, it signals an error, not
	 * readiness.
	 */
	CameraPreviewActivity.PreviewListener callback;

	/**
	 * Requested picture size. A width of 0 selects the built-in preference list in surfaceCreated,
	 * and adjustSizeHint may rewrite the width when nothing matches.
	 */
	int desiredWidth, desiredHeight;
	/**
	 * Passed to setDisplayOrientation once the camera is open.
	 */
	int degree = -1;
	/**
	 * Set only by the second constructor. The value 3 makes surfaceCreated open the front camera;
	 * the first constructor leaves it at 0, which opens the default camera.
	 */
	int cameraFacing;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, int deg, int w, int h,
			CameraPreviewActivity.PreviewListener callback) {
		super(context);
		Logger.logError("CameraPreview constructure");
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);

		// The push-buffer surface type is required for camera previews on old Android versions and
		// is ignored on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		desiredWidth = w;
		desiredHeight = h;
		degree = deg;
		this.callback = callback;
	}
	
	/**
	 * Same setup as the first constructor, but it also records which camera surfaceCreated should
	 * open.
	 */
	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, int deg, int w, int h, CameraPreviewActivity.PreviewListener callback, int fromCamera) {
		super(context);
		
		Logger.logError("CameraPreview constructure");
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);

		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		desiredWidth = w;
		desiredHeight = h;
		degree = deg;
		this.callback = callback;
		
		cameraFacing = fromCamera;
	}
	
	public Camera getCamera() {
		return camera;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.logError("@surface created");
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			// 3 requests the front camera
			if(cameraFacing == 3) {
				// A device with no front camera gives -1, and the default camera is opened
				// instead.
				int index = getFrontCameraIndex();
				if(index != -1) {
					camera = Camera.open(index);
				}else {
					camera = Camera.open();
				}
			}else {
				camera = Camera.open();
			}
		} catch (Exception e) {
			// Camera.open throws when the camera is busy or unavailable; the listener is told and
			// setup stops, leaving camera unset.
			callback.onReady();
			Logger.logError("camError : in creating surface");
			FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError creating surface");
			Crashlytics.log(Log.ERROR, "cam_error", "Exception creating surface");
			return;
		}
		// Camera.open() returns null on a device that has no back-facing camera.
		if (camera == null) {
			callback.onReady();
			Logger.logError("camError : mCamera is null");
			FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError mCamera null");
			Crashlytics.log(Log.ERROR, "cam_error", "mCamera null");
		} else {

			try {
				camera.setDisplayOrientation(degree);
				Logger.logError("mCamera.setDisplayOrientation(mDegree): "
						+ degree);
				camera.setPreviewDisplay(this.holder);

			} catch (IOException e) {
				Logger.logError(e.toString());
				// The camera is released before the listener is notified, so it is not left open
				// while the activity closes.
				releaseCamera();

				callback.onReady();
				Logger.logError("camError : IOException in setPreviewDisplay");
				FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError IOException in setPreviewDisplay");
				Crashlytics.log(Log.ERROR, "cam_error", "IOException setPreviewDisplay");
				return;
			}
			if (camera != null) {
				Parameters parameters = camera.getParameters();
				int picHeight = 0, picWidth = 0;
				// Only sizes listed for both pictures and previews are considered, because the
				// chosen size is applied to both below.
				List<Size> supportedPicSizes = getCommonSizes();
				Size size;
				for (int i = 0; i < supportedPicSizes.size(); i++) {
					// Found one that matches resolution X by Y
					size = supportedPicSizes.get(i);
					// With no desired width, widths 2048, 1280 and 1024 keep overwriting the pick
					// and the loop stops at the first 800 or 640. For example, [2048x1536,
					// 1280x720, 800x600] ends at 800x600, and [2048x1536, 1280x720] ends at
					// 1280x720, the last match seen.
					if (desiredWidth == 0) {
						if (size.width == 2048) {
							picHeight = size.height;
							picWidth = size.width;
						} else if (size.width == 1280) {
							picHeight = size.height;
							picWidth = size.width;
						} else if (size.width == 1024) {
							picHeight = size.height;
							picWidth = size.width;
						} else if (size.width == 800) {
							picHeight = size.height;
							picWidth = size.width;
							break;
						} else if (size.width == 640) {
							picHeight = size.height;
							picWidth = size.width;
							break;
						}

					} else if (desiredWidth == 800
							|| desiredWidth == 1024 || desiredWidth == 1280
							|| desiredWidth == 640) {
						
						// Both branches test sizes the same way: the first size that
						// AppUtils.isSizeSuitable accepts for the desired width and height wins.
						if (AppUtils.isSizeSuitable(size.width,
								size.height, desiredWidth, desiredHeight)) {
							picHeight = size.height;
							picWidth = size.width;
							break;
						}

					} else {
						if (AppUtils.isSizeSuitable(size.width,
								size.height, desiredWidth, desiredHeight)) {
							picHeight = size.height;
							picWidth = size.width;
							break;
						}
					}
				}
				// If nothing matched, the desired width is replaced by adjustSizeHint's value,
				// which stays in the field, and the list is searched again with the same height.
				if (picWidth == 0 || picHeight == 0) {
					desiredWidth = AppUtils
							.adjustSizeHint(desiredWidth);
					for (int i = 0; i < supportedPicSizes.size(); i++) {
						// Found one that matches resolution X by Y
						size = supportedPicSizes.get(i);
						if (AppUtils.isSizeSuitable(size.width,
								size.height, desiredWidth, desiredHeight)) {
							picHeight = size.height;
							picWidth = size.width;
							break;
						}
					}
				}

				// If there is still no match, the middle entry of the common list is used; for
				// example, 5 sizes give index 2.
				if (picWidth == 0 || picHeight == 0) {
					String allresolutions = "";
					for (Size s : supportedPicSizes) {
						allresolutions += s.width + "," + s.height + ",";
					}
					String problem = desiredWidth + "/" + desiredHeight + "/"
							+ allresolutions + "/" + Build.MODEL;
					Logger.logError("---Eventually there was no supported size: "
							+ desiredWidth + "," + desiredHeight);

					int sizeCount = supportedPicSizes.size();
					if (sizeCount > 0) {
						picWidth = supportedPicSizes.get(sizeCount / 2).width;
						picHeight = supportedPicSizes.get(sizeCount / 2).height;
					}
				}

				// This happens when the common list is empty. With no size the camera cannot be
				// configured, so it is released and the failure is reported.
				if (picWidth == 0 || picHeight == 0) {

					releaseCamera();
					callback.onReady();
					Logger.logError("camError : picWidth ==0 || picHeight ==0");
					FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError picWidth ==0 || picHeight ==0");
					Crashlytics.log(Log.ERROR, "cam_error", "picWidth or Height 0");
					return;
				}

				Logger.logError("size width :" + picWidth
						+ ", size height :" + picHeight);

				// Picture and preview share one size, which is why only the common sizes were
				// searched.
				parameters.setPictureSize(picWidth, picHeight);
				parameters.setPreviewSize(picWidth, picHeight);

				try {
					// Focus modes are read only above API 13. Each listed mode is set in turn
					// until continuous-picture is found, so the result is continuous-picture when
					// it is supported and otherwise the last listed mode.
					if (Constants.sdkVersion > 13) {
						for (String s : parameters.getSupportedFocusModes()) {
							if (s.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								break;
							} else {
								parameters.setFocusMode(s);
							}
						}
						Logger.logError("focus mode: "
								+ parameters.getFocusMode());
					}
					camera.setParameters(parameters);

					// The shared DismissActivity flag is cleared on both the success path and the
					// failure path.
					DismissActivity.isTaskServiceRunning = false;
				} catch (Exception e) {
					e.printStackTrace();

					// A rejected parameter set leaves the camera unusable, so it is released
					// before the error is reported.
					releaseCamera();
					callback.onReady();
					
					Logger.logError("camError setParameter failed. focus : "
							+ parameters.getFocusMode()
							+ ", picSize: "
							+ parameters.getPictureSize()
							+ ", previewSize: "
							+ parameters.getPreviewSize());
					FileLogger.getInstance().writeEvent(
							System.currentTimeMillis(),
							Constants.nullValue,
							"camError setParameter failed. focus : "
									+ parameters.getFocusMode()
									+ ", picSize: "
									+ parameters.getPictureSize().width
									+ "x"
									+ parameters.getPictureSize().height
									+ ", previewSize: "
									+ parameters.getPreviewSize().width
									+ "x"
									+ parameters.getPreviewSize().height);

					FileLogger.getInstance().writeEvent(
							System.currentTimeMillis(), Constants.nullValue,
							"==Supported Preview Sizes==");

					// Supported preview sizes are written one per event to the file log and
					// gathered into one string for Crashlytics, to show which sizes the device
					// would have accepted.
					List<Size> pSizes = parameters.getSupportedPreviewSizes();
					String psizes = "";
					for (Size s : pSizes) {
						psizes += s.width + "x" + s.height + ", ";
						FileLogger.getInstance().writeEvent(
								System.currentTimeMillis(),
								Constants.nullValue, s.width + "x" + s.height);
					}
					Crashlytics.log(Log.ERROR, "cam_error",
							"setParam filed. Supported Preview Sizes: "
									+ psizes);
					DismissActivity.isTaskServiceRunning = false;
				}
			}
		}
	}

	/**
	 * A value of 1 turns the torch on, 2 turns the flash off, and any other value keeps the
	 * current mode. The parameters are applied and preview is restarted. A null camera, before
	 * surfaceCreated or after a release, throws inside the try block and takes the failure path.
	 */
	public void setAdditionalParams(int additionalParams) {
		try {
			Parameters params = camera.getParameters();
			// 1 turns the flash on, 2 turns it off
			if(additionalParams == 1) {
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}else if(additionalParams == 2) {
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(params);
			camera.startPreview();
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			releaseCamera();
			callback.onReady();
			
			Logger.logError("camError setAdditionalParams");
			FileLogger.getInstance().writeEvent(
					System.currentTimeMillis(), Constants.nullValue,
					"camError setAdditionalParams failed, additionalParams: "+additionalParams);
			Crashlytics.log(Log.ERROR, "cam_error", "setAdditionalParam failed");
		}
	}
	
	/**
     * Get the id of front camera
     * @return the index of the front camera, -1 when it doesn't exist
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getFrontCameraIndex()
    {
    	
    	// Returns the first front-facing id; for example, a back camera at 0 and a front camera at
    	// 1 give 1.
    	CameraInfo cameraInfo = new CameraInfo();
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        
        return cameraId;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.logError("@surface Changed");
		// Camera is null here if opening failed or if setup released it after an error, and in
		// that case nothing starts.
		if (camera != null) {

			try {
				
				camera.startPreview();
			} catch (Exception e) {
				releaseCamera();
				
				callback.onReady();
				Logger.logError("camError surfaceChanged");
				FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError in surfaceChanged");
				Crashlytics.log(Log.ERROR, "cam_error", "surfaceChanged");
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.logError("@surfaceDestroyed");
		releaseCamera();
	}

	
	/**
	 * Setting the field to null makes repeated calls harmless, including the call from
	 * surfaceDestroyed after an earlier error release.
	 */
	public void releaseCamera() {
		Logger.logError("releaseCamera");
		if (camera != null) {
			camera.stopPreview();
			camera.release(); // release the camera for other applications
			camera = null;
		}
	}
	
	/**
	 * Returns null without a camera. Otherwise it returns the supported picture sizes after
	 * filterPictureSizes has removed, in place, those whose aspect ratio has no matching preview
	 * size.
	 */
	public List<Size> getSupportedPictureSizes() {
		if (camera == null) {
			return null;
		}

		Parameters params = camera.getParameters();
		List<Size> sizes = params.getSupportedPictureSizes();
		filterPictureSizes(sizes);
		Logger.logError("Picture size outside method: ");
		for(Size s : sizes) {
			Logger.logError("%%" +s.width + "x" + s.height);
		}
		Logger.logError("%%==END==");
		return sizes;
	}
	
	/**
	 * Collects exact width-and-height matches between picture and preview sizes, in picture-size
	 * order; returns null when no camera is open.
	 */
	public List<Size> getCommonSizes() {
		if (camera == null) {
			return null;
		}
		List<Size> commonSizes = new ArrayList<Size>();
		Parameters params = camera.getParameters();
		List<Size> pictureSizes = params.getSupportedPictureSizes();
		List<Size> previewSizes = params.getSupportedPreviewSizes();
		for(Size s1 : pictureSizes) {
			for(Size s2 : previewSizes) {
				if(s1.height == s2.height && s1.width == s2.width) {
					commonSizes.add(s1);
				}
			}
		}
		Logger.logError("%%==END==");
		return commonSizes;
	}
	
	private void filterPictureSizes(List<Size> sizes) {
		if (camera == null) {
			return;
		}

		Logger.logError("$$===START===");
		for(Size s : sizes) {
			Logger.logError("$$pictureS: " +s.width + "x" + s.height);
		}
		Parameters params = camera.getParameters();
		List<Size> previewSizes = params.getSupportedPreviewSizes();

		// The loop walks backward so that removing index i does not shift entries it has not yet
		// visited.
		for(int i = sizes.size()-1 ; i >= 0; i --){
		    Size s = sizes.get(i);
		    // find proper preview size
		    double ratio = (double)s.width/s.height;
		    boolean used = false;
		    for(int j = previewSizes.size()-1 ; j >= 0; j --){
		        Size ps = previewSizes.get(j);
		        // Ratios within 0.05 count as matching: 1600x1200 (1.333) matches 640x480 (1.333)
		        // but not 1280x720 (1.778).
		        if(Math.abs(ratio - (double)ps.width/ps.height)<0.05){
		            used = true;
		            Logger.logError("usable picture: " +s.width + "x" + s.height);
		            break;
		        }
		    }
		    if(!used) {
		        // remove size
		        sizes.remove(i);
		        Logger.logError("remove picture size : " +s.width + ", " + s.height);
		    }
		}
		
		Logger.logError("Picture size in method: ");
		for(Size s : sizes) {
			Logger.logError("$$" +s.width + "x" + s.height);
		}
		Logger.logError("$$==END==");
	}

}
