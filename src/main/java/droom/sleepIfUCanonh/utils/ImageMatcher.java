package droom.sleepIfUCanonh.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.features2d.Features2d;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Results land in public fields and are overwritten by each call. configure() must run first,
 * since the detector, extractor and matcher are created only there and stay null until then.
 */
public class ImageMatcher {
    FeatureDetector detector;
    DescriptorMatcher matcher;
    DescriptorExtractor extractor;
    public int keypoints1, keypoints2;
    public double score1, score2;
    int patchSize;
    int featureCount;
    double scaleFactor;
    public int matchCount;
    private org.opencv.core.c filterMatches(Mat img1, Mat img2, org.opencv.core.f kp1, org.opencv.core.f kp2, Mat desc1, Mat desc2, double[] params) {
        org.opencv.core.c matches = matchAndFilter(kp1, kp2, desc1, desc2, params);
        return matches;
    }
    // Drops matches whose distance exceeds params[0].
    private org.opencv.core.c matchAndFilter(org.opencv.core.f kp1, org.opencv.core.f kp2, Mat desc1, Mat desc2, double[] params) {
        org.opencv.core.c matches = new org.opencv.core.c();

        matcher.a(desc1, desc2, matches);
        // Iterator.remove keeps deletion legal during the traversal.
        List<org.opencv.features2d.a_2> okMatches = new LinkedList<org.opencv.features2d.a_2>(matches.m());
        for (Iterator<org.opencv.features2d.a_2> it = okMatches.iterator(); it.hasNext();) {
            if (it.next().d > params[0]) {
                it.remove();
            }
        }
        matches.a(okMatches);
        // When every match is dropped, a fresh empty object is returned.
        matches = okMatches.size() == 0 ? new org.opencv.core.c() : matches;
        return matches;
    }
    public double computeSimilarity(Mat img1, Mat img2, double maxDistance, boolean saveResult) {
        Date start = new Date();
        org.opencv.core.f kp1 = new org.opencv.core.f(), kp2 = new org.opencv.core.f();
        Mat desc1 = new Mat(), desc2 = new Mat();
        Date m1, m2;

        Mat proc1 = new Mat();
        Imgproc.b(img1, proc1, 11);
        Mat proc2 = new Mat();
        Imgproc.b(img2, proc2, 11);

        detector.a(proc1, kp1);
        extractor.a(proc1, kp1, desc1);
        detector.a(proc2, kp2);
        extractor.a(proc2, kp2, desc2);
        m1 = new Date();

        // params[0] is the distance cutoff read in matchAndFilter.
        double[] params = new double[] { maxDistance, .3 };
        org.opencv.core.c matches;
        // Matching is skipped, and an empty result used, when either descriptor h() is zero.
        if (desc1.h() != 0 && desc2.h() != 0)
            matches = (org.opencv.core.c)filterMatches(img1, img2, kp1, kp2, desc1, desc2, params);
        else
            matches = new org.opencv.core.c();
        m2 = new Date();
        if (saveResult) {
            // Save the visualization of the matches
            Mat imgOut = new Mat();

            Features2d.a(proc1, kp1, proc2, kp2, matches, imgOut, org.opencv.core.g.a(-1.0), org.opencv.core.g.a(-1.0),
                    new org.opencv.core.b(), 4);
            Imgproc.b(imgOut, imgOut, 4);

            // The file name is fixed, so each saved visualization replaces the previous one.
            String fileName = "result" + ".jpg";
            boolean j = Highgui.a(fileName, imgOut);
            if (j)
                System.out.println("file saved" + fileName);
            else
                System.out.println("file save failed"+fileName);
        }
        // 40 matches with 100 and 60 keypoints give 2*40/160 = 0.5. With zero keypoints on both
        // sides the double division yields NaN.
        double similarity = 2.0 * (double)matches.h() / (double)(kp1.h() + kp2.h());
        Date end = new Date();
        long total = (end.getTime() - start.getTime());
        long detect = (m1.getTime() - start.getTime());
        long matchT = (m2.getTime() - m1.getTime());
        long eval = (end.getTime() - m2.getTime());
        // keypoints1, keypoints2 and matchCount always describe the most recent call.
        keypoints1 = kp1.h();
        keypoints2 = kp2.h();
        matchCount = matches.h();
        System.out.println(total + "ms," +
                "#k1:" + kp1.h() + ",#k2:" + kp2.h() + ",#m:" + matches.h() +
                ",sim:" + similarity);
        proc1.g();
        proc2.g();
        return similarity;
    }
    /**
     * Returns 0 on success, -1 on NoSuchMethodError and -2 on OutOfMemoryError. On an error,
     * score1 and score2 keep their values from an earlier call.
     */
    public int computeScores(Mat img1, Mat img2) {
        int result;
        try {
            Mat mask = new Mat();
            Mat p1 = new Mat();
            Mat p2 = new Mat();

            Mat r1 = new Mat();
            Mat r2 = new Mat();

            org.opencv.core.d angleRange = new org.opencv.core.d(0.0F, 360.0F);
            org.opencv.core.e contourSize = new org.opencv.core.e(50);
            org.opencv.core.e[] intervals = {
                    new org.opencv.core.e(0),
                    new org.opencv.core.e(1),
                    new org.opencv.core.e(2)
            };

            Imgproc.b(img1, p1, 67);
            Imgproc.b(img2, p2, 67);

            // compare the histograms of channel 0, then of channel 2
            Imgproc.a(Arrays.asList(p1), intervals[0], mask, r1, contourSize, angleRange);
            Core.a(r1, r1, p1.k() / 2, 0, 1);
            Imgproc.a(Arrays.asList(p2), intervals[0], mask, r2, contourSize, angleRange);
            Core.a(r2, r2, p2.k() / 2, 0, 1);
            score1 = Imgproc.a(r1, r2, 0);
            // r1 and r2 are reused here, so score1 has to be read before this pass overwrites
            // them.
            Imgproc.a(Arrays.asList(p1), intervals[2], mask, r1, contourSize, angleRange);
            Core.a(r1, r1, p1.k() / 2, 0, 1);
            Imgproc.a(Arrays.asList(p2), intervals[2], mask, r2, contourSize, angleRange);
            Core.a(r2, r2, p2.k() / 2, 0, 1);
            score2 = Imgproc.a(r1, r2, 0);
            // These calls are reached only when no error is thrown above.
            p1.g();
            p2.g();
            mask.g();
            r1.g();
            r2.g();
            angleRange.g();
            contourSize.g();
            intervals[0].g();
            intervals[1].g();
            intervals[2].g();
            result = 0;
        } catch (NoSuchMethodError e) {
            result = -1;
        } catch (OutOfMemoryError e) {
            result = -2;
        }
        return result;
    }

    public int countKeypoints(Bitmap bm) {
        Mat img = new Mat();
        Utils.a(bm, img);
        org.opencv.core.f kp = new org.opencv.core.f();
        Imgproc.b(img, img, 11);
        detector.a(img, kp);
        Mat desc = new Mat();
        extractor.a(img, kp, desc);
        return kp.h();
    }

    /**
     * edgeThreshold is written with the same value as patchSize.
     */
    public void configure(int n, int patchSize, double scaleFactor, String cacheFileDir) {
        File tempConfigFile;
        this.patchSize = patchSize;
        this.featureCount = n;
        this.scaleFactor = scaleFactor;
        String contents = "";
        contents = "" +
                "%YAML:1.0\n" +
                "nFeatures: " + n + "\n" +
                "patchSize: " + patchSize + "\n" +
                "edgeThreshold: " + patchSize + "\n" +
                "scaleFactor: 1.2\n";
        try {
            tempConfigFile = File.createTempFile("config", ".yml");
            FileWriter writer = new FileWriter(tempConfigFile, false);
            writer.write(contents);
            writer.close();
            // The detector reads the file before it is deleted, so the order of these steps
            // matters.
            detector = FeatureDetector.a(5);
            detector.a(tempConfigFile.getPath());
            tempConfigFile.delete();
        } catch (Exception e) {
            com.a.a.a_2.a(e);
            e.printStackTrace();
            tempConfigFile = null;
            Logger.logError("e1: external config.yml createTempFile failed. Try internal");

            // Fallback path: the same settings are written to a fixed file under cacheFileDir.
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
                        "nFeatures: " + n + "\n" +
                        "patchSize: " + patchSize + "\n" +
                        "edgeThreshold: " + patchSize + "\n" +
                        "scaleFactor: 1.2\n";
                writer.write(contents);
                writer.close();
                detector = FeatureDetector.a(5);
                detector.a(tempConfigFile.getPath());
                tempConfigFile.delete();
            } catch (Exception ex2) {
                com.a.a.a_2.a(ex2);
                ex2.printStackTrace();
                Logger.logError("e2: internal config.yml createTempFile failed.");
            }
        }
        // The extractor and matcher are created whether or not the detector setup succeeded.
        extractor = DescriptorExtractor.a(6);
        matcher = DescriptorMatcher.a(2);
    }
}
