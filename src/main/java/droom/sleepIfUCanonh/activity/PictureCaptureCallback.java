/*
 * Runs the still-picture state machine on every capture result, with activity.captureState as the
 * shared state. State 0 is the preview and 1 waits for a focus lock. States 2 and 3 wait for the
 * precapture sequence to start and then end, and any other value means a picture was already
 * requested. Each step reads the autofocus and auto-exposure states from the result and calls back
 * into the activity to capture or to run precapture.
 */
package droom.sleepIfUCanonh.activity;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import droom.sleepIfUCanonh.utils.Logger;

class PictureCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final Camera2PreviewActivity activity;

    PictureCaptureCallback(Camera2PreviewActivity activity) {
        this.activity = activity;
    }

    private void processCaptureResult(final CaptureResult result) {
        Integer afState;
        switch (activity.captureState) {
            case 0:
                // Showing the preview; nothing to do.
                break;
            case 1: {
                // Waiting for the focus lock.
                afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Logger.logError("capture callback: afState: " + afState);
                // With no autofocus state, or on the front camera, the picture is captured at once
                // without waiting for focus, and captureState is not changed here.
                if (afState == null || activity.useFrontCamera) {
                    Logger.logError("capture callback: process: isFrontCam or afState==null, capture still pic");
                    activity.captureStillPicture();
                } else {
                    // The Integer is unboxed against the int constants, so these are value
                    // comparisons; afState is known to be non-null at this point.
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState
                            || CaptureResult.CONTROL_AF_STATE_INACTIVE == afState) {
                        final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // Example: AF FOCUSED_LOCKED with AE CONVERGED sets state 4 and captures.
                        // AF locked with AE still SEARCHING runs precapture instead.
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            activity.captureState = 4;
                            Logger.logError("capture callback: waiting_lock: converged ae state, capture still pic");
                            activity.captureStillPicture();
                        } else {
                            Logger.logError("capture callback: waiting_lock: run Precapture sequence");
                            activity.runPrecaptureSequence();
                        }
                    } else {
                        Logger.logError("capture callback: passive. should we capture here??");
                        // Any other focus state, such as one still scanning, also runs precapture
                        // rather than waiting for a lock.
                        activity.runPrecaptureSequence();
                    }
                }
                break;
            }
            case 2: {
                // Waiting for the precapture sequence to start.
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                Logger.logError("capture callback: waiting_precapture, aeState: " + aeState);
                // Moves to state 3 when exposure reports PRECAPTURE or FLASH_REQUIRED, or reports
                // nothing; any other state keeps waiting in 2.
                if (aeState == null ||
                        aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                        aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                    activity.captureState = 3;
                }
                break;
            }
            case 3: {
                // Waiting for the precapture sequence to finish.
                final Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                Logger.logError("capture callback: waiting_non_precapture, aeState: " + aeState);
                // Example: a result with AE PRECAPTURE keeps state 3, and the next one with
                // CONVERGED sets 4 and captures. Setting 4 first means later results fall to the
                // default branch and never capture twice.
                if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    activity.captureState = 4;
                    activity.captureStillPicture();
                }
                break;
            }
            default:
                Logger.logError("capture callback: picture taken");
        }
    }

    @Override
    public void onCaptureProgressed(final CameraCaptureSession cameraCaptureSession, final CaptureRequest captureRequest, final CaptureResult captureResult) {
        // Partial and final results feed the same machine, so a transition can fire on a partial
        // result before its frame completes.
        processCaptureResult(captureResult);
    }

    @Override
    public void onCaptureCompleted(final CameraCaptureSession cameraCaptureSession, final CaptureRequest captureRequest, final TotalCaptureResult totalCaptureResult) {
        processCaptureResult(totalCaptureResult);
    }

}
