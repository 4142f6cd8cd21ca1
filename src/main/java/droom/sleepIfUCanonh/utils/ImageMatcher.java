/*
 * Compares two images with OpenCV feature matching and colour histograms. configure must run
 * before computeSimilarity or countKeypoints, because it builds the ORB detector from a YAML
 * settings file plus the FREAK extractor and the matcher that those methods use. computeSimilarity
 * finds keypoints and descriptors in converted copies of both images, matches them and keeps
 * matches within a distance limit. It then scores the pair as twice the kept matches divided by
 * all keypoints and stores the counts in public fields. computeScores compares histograms of two
 * channels of a converted copy of each image and stores the two results in score1 and score2.
 */
package droom.sleepIfUCanonh.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.crashlytics.android.Crashlytics;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Scalar;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.Features2d;
import org.opencv.features2d.ORB;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.xfeatures2d.FREAK;

public class ImageMatcher {
    Feature2D detector;
    DescriptorMatcher matcher;
    Feature2D extractor;
    /**
     * Set by computeSimilarity to the keypoint counts of the first and second image on its latest
     * call.
     */
    public int keypoints1, keypoints2;
    /**
     * Set by computeScores, score1 from channel 0 and score2 from channel 2.
     */
    public double score1, score2;
    int patchSize;
    int featureCount;
    double scaleFactor;
    public int matchCount;
    private MatOfDMatch filterMatches(Mat img1, Mat img2, MatOfKeyPoint kp1, MatOfKeyPoint kp2, Mat desc1, Mat desc2, double[] params) {
        return matchAndFilter(kp1, kp2, desc1, desc2, params);
    }
    // Drops matches whose distance exceeds params[0].
    private MatOfDMatch matchAndFilter(MatOfKeyPoint kp1, MatOfKeyPoint kp2, Mat desc1, Mat desc2, double[] params) {
        MatOfDMatch matches = new MatOfDMatch();

        // For each row of desc1, match keeps only the closest row of desc2, so there is at most
        // one match per descriptor of the first image.
        matcher.match(desc1, desc2, matches);
        // The LinkedList copy lets the loop below remove entries through its iterator.
        List<DMatch> okMatches = new LinkedList<DMatch>(matches.toList());
        for (Iterator<DMatch> it = okMatches.iterator(); it.hasNext();) {
            // The limit is inclusive. With params[0] at 50, a match at distance 50 stays and one
            // at 50.5 is dropped.
            if (it.next().distance > params[0]) {
                it.remove();
            }
        }
        matches.fromList(okMatches);
        // When every match was dropped, a new empty MatOfDMatch is returned, so callers see rows()
        // of 0.
        matches = okMatches.size() == 0 ? new MatOfDMatch() : matches;
        return matches;
    }
    public double computeSimilarity(Mat img1, Mat img2, double maxDistance, boolean saveResult) {
        Date start = new Date();
        MatOfKeyPoint kp1 = new MatOfKeyPoint(), kp2 = new MatOfKeyPoint();
        Mat desc1 = new Mat(), desc2 = new Mat();
        Date m1, m2;

        Mat proc1 = new Mat();
        // Both inputs are converted with the same cvtColor code. Detection and extraction run on
        // these copies, and the inputs are left unchanged.
        Imgproc.cvtColor(img1, proc1, 11);
        Mat proc2 = new Mat();
        Imgproc.cvtColor(img2, proc2, 11);

        // detector and extractor come from configure, and both stay null if configure has never
        // run.
        detector.detect(proc1, kp1);
        extractor.compute(proc1, kp1, desc1);
        detector.detect(proc2, kp2);
        extractor.compute(proc2, kp2, desc2);
        m1 = new Date();

        double[] params = new double[] { maxDistance, .3 };
        MatOfDMatch matches;
        // Matching is skipped, and an empty result used, when either descriptor set has no rows.
        if (desc1.rows() != 0 && desc2.rows() != 0)
            matches = filterMatches(img1, img2, kp1, kp2, desc1, desc2, params);
        else
            matches = new MatOfDMatch();
        m2 = new Date();
        // Draws the kept matches side by side on the converted images and writes them to
        // result.jpg, a path relative to the process working directory. Success or failure is only
        // printed.
        if (saveResult) {
            // Save the visualization of the matches
            Mat imgOut = new Mat();

            Features2d.drawMatches(proc1, kp1, proc2, kp2, matches, imgOut, Scalar.all(-1.0), Scalar.all(-1.0),
                    new MatOfByte(), 4);
            Imgproc.cvtColor(imgOut, imgOut, 4);

            String fileName = "result" + ".jpg";
            boolean j = Imgcodecs.imwrite(fileName, imgOut);
            if (j)
                System.out.println("file saved" + fileName);
            else
                System.out.println("file save failed"+fileName);
        }
        // For example, 100 and 80 keypoints with 45 kept matches give 2 × 45 / 180 = 0.5. When
        // neither image has keypoints, no matches are made and the result is 0.0 / 0.0, which is
        // NaN.
        double similarity = 2.0 * (double)matches.rows() / (double)(kp1.rows() + kp2.rows());
        Date end = new Date();
        long total = (end.getTime() - start.getTime());
        long detect = (m1.getTime() - start.getTime());
        long matchT = (m2.getTime() - m1.getTime());
        long eval = (end.getTime() - m2.getTime());
        keypoints1 = kp1.rows();
        keypoints2 = kp2.rows();
        matchCount = matches.rows();
        System.out.println(total + "ms," +
                "#k1:" + kp1.rows() + ",#k2:" + kp2.rows() + ",#m:" + matches.rows() +
                ",sim:" + similarity);
        proc1.release();
        proc2.release();
        return similarity;
    }
    /**
     * Returns 0 on success, -1 when a NoSuchMethodError is thrown and -2 on OutOfMemoryError.
     * After an error, score1 may already hold a new value while score2 still holds the old one.
     */
    public int computeScores(Mat img1, Mat img2) {
        int result;
        try {
            Mat mask = new Mat();
            Mat p1 = new Mat();
            Mat p2 = new Mat();

            Mat r1 = new Mat();
            Mat r2 = new Mat();

            // Each histogram has 50 bins over values 0 to 360, so each bin covers 7.2 units.
            MatOfFloat ranges = new MatOfFloat(0.0F, 360.0F);
            MatOfInt histSize = new MatOfInt(50);
            MatOfInt[] channels = {
                    new MatOfInt(0),
                    new MatOfInt(1),
                    new MatOfInt(2)
            };

            Imgproc.cvtColor(img1, p1, 67);
            Imgproc.cvtColor(img2, p2, 67);

            // compare the histograms of channel 0, then of channel 2
            Imgproc.calcHist(Arrays.asList(p1), channels[0], mask, r1, histSize, ranges);
            // Each histogram is rescaled with half of that image's height as the first bound
            // (integer division, so 480 rows gives 240) and 0 as the second, then compared.
            Core.normalize(r1, r1, p1.height() / 2, 0, 1);
            Imgproc.calcHist(Arrays.asList(p2), channels[0], mask, r2, histSize, ranges);
            Core.normalize(r2, r2, p2.height() / 2, 0, 1);
            score1 = Imgproc.compareHist(r1, r2, 0);
            // r1 and r2 are reused: calcHist overwrites them with the channel 2 histograms before
            // the second comparison.
            Imgproc.calcHist(Arrays.asList(p1), channels[2], mask, r1, histSize, ranges);
            Core.normalize(r1, r1, p1.height() / 2, 0, 1);
            Imgproc.calcHist(Arrays.asList(p2), channels[2], mask, r2, histSize, ranges);
            Core.normalize(r2, r2, p2.height() / 2, 0, 1);
            score2 = Imgproc.compareHist(r1, r2, 0);
            p1.release();
            p2.release();
            mask.release();
            r1.release();
            r2.release();
            ranges.release();
            histSize.release();
            channels[0].release();
            channels[1].release();
            channels[2].release();
            result = 0;
        } catch (NoSuchMethodError e) {
            result = -1;
        } catch (OutOfMemoryError e) {
            result = -2;
        }
        return result;
    }

    /**
     * Returns how many keypoints the detector finds in the bitmap after the same conversion that
     * computeSimilarity uses. The count is read after extractor.compute, which in OpenCV can drop
     * keypoints it cannot describe, so it matches the keypoint count computeSimilarity would use.
     */
    public int countKeypoints(Bitmap bm) {
        Mat img = new Mat();
        bitmapToMat(bm, img);
        MatOfKeyPoint kp = new MatOfKeyPoint();
        Imgproc.cvtColor(img, img, 11);
        detector.detect(img, kp);
        Mat desc = new Mat();
        extractor.compute(img, kp, desc);
        int count = kp.rows();
        img.release();
        kp.release();
        desc.release();
        return count;
    }

    /**
     * Writes the settings as YAML and has a new ORB detector read them. It first tries a temporary
     * file from File.createTempFile and, on any exception, tries again with config.yml in
     * cacheFileDir. For example, configure(500, 31, ...) writes nfeatures 500, patchSize 31 and
     * edgeThreshold 31. The YAML always sets scaleFactor to 1.2, and the scaleFactor argument is
     * only stored in the field. If both attempts fail, detector keeps its earlier value, which is
     * null on a first call.
     */
    public void configure(int featureCount, int patchSize, double scaleFactor, String cacheFileDir) {
        File tempConfigFile;
        this.patchSize = patchSize;
        this.featureCount = featureCount;
        this.scaleFactor = scaleFactor;
        String contents = "";
        contents = "" +
                "%YAML:1.0\n" +
                "nfeatures: " + featureCount + "\n" +
                "patchSize: " + patchSize + "\n" +
                "edgeThreshold: " + patchSize + "\n" +
                "scaleFactor: 1.2\n";
        try {
            tempConfigFile = File.createTempFile("config", ".yml");
            FileWriter writer = new FileWriter(tempConfigFile, false);
            writer.write(contents);
            writer.close();
            detector = ORB.create();
            detector.read(tempConfigFile.getPath());
            tempConfigFile.delete();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            tempConfigFile = null;
            Logger.logError("e1: external config.yml createTempFile failed. Try internal");

            try {
                Logger.logError("dirPath: " + cacheFileDir);
                File dir = new File(cacheFileDir + "/photo_configs");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                tempConfigFile = new File(cacheFileDir + "/config.yml");
                FileWriter writer = new FileWriter(tempConfigFile, false);
                contents = "" +
                        "%YAML:1.0\n" +
                        "nfeatures: " + featureCount + "\n" +
                        "patchSize: " + patchSize + "\n" +
                        "edgeThreshold: " + patchSize + "\n" +
                        "scaleFactor: 1.2\n";
                writer.write(contents);
                writer.close();
                detector = ORB.create();
                detector.read(tempConfigFile.getPath());
                tempConfigFile.delete();
            } catch (Exception ex2) {
                Crashlytics.logException(ex2);
                ex2.printStackTrace();
                Logger.logError("e2: internal config.yml createTempFile failed.");
            }
        }
        // The extractor and matcher are built whether or not the detector setup succeeded.
        extractor = FREAK.create();
        matcher = DescriptorMatcher.create(2);
    }

    /**
     * Copies a bitmap into an RGBA Mat (CV_8UC4), as OpenCV's Android Utils.bitmapToMat does. The
     * desktop natives that Robolectric runs on lack that Android bridge, so the pixels are then
     * copied here.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        // When the native Android bridge is present, it does the copy and the method returns. An
        // UnsatisfiedLinkError from the missing native method falls through to the manual copy.
        try {
            Utils.bitmapToMat(bmp, mat);
            return;
        } catch (UnsatisfiedLinkError e) {
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            // Android packs each pixel int as ARGB: alpha in bits 24–31, red in 16–23, green in
            // 8–15 and blue in 0–7. The bytes are written in R, G, B, A order, so 0x80FF4020
            // becomes the bytes FF, 40, 20, 80.
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
