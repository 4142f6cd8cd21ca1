package droom.sleepIfUCanonh.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

public class BitmapResizer {
    /**
     * Width and height scale separately. A 200x100 bitmap resized to 100x50 scales by 0.5 on each
     * axis.
     */
    public static BitmapDrawable resizeBitmap (Bitmap bitmap, int desiredHeight, int desiredWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CREATE A MATRIX FOR MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(desiredWidth / (float)width, desiredHeight
                / (float)height);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, true);

        String resultMessage = "Image Resize Result : ";

        boolean error = true;
        int resizedWidth = resizedBitmap.getWidth();
        int resizedHeight = resizedBitmap.getHeight();
        // A size mismatch is only logged; the resized bitmap is returned either way.
        if (desiredHeight == resizedHeight && desiredWidth == resizedWidth) {
            error = false;
        }

        resultMessage += Boolean.toString(!error);
        Logger.logInfo(resultMessage);

        BitmapDrawable result = new BitmapDrawable(resizedBitmap);
        // The input bitmap is recycled, so callers must not use it after this call, unless
        // createBitmap returned it unchanged (same size), when it is the one the drawable shows.
        if (resizedBitmap != bitmap) bitmap.recycle();
        return result;
    }
}
