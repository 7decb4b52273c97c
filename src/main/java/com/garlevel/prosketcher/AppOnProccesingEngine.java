/*
 * Applies sketch, edge, oil-paint and outline effects to an Android Bitmap, each returning a new
 * ARGB_8888 bitmap and leaving the input unchanged. Every public filter follows the same path: it
 * copies pixels into an int array with getPixels, loops over each pixel with a neighborhood
 * window, writes packed colors into a second array, and wraps that array with Bitmap.createBitmap.
 * The three sketch filters end in getBlackNWhiteDodgePixel, which divides a pixel's gray by an
 * inverted blur value, and processColoredSketch passes that result on to getColorDodgePixel. The
 * static arrays rgbArray and rgbData are scratch buffers that several methods overwrite on every
 * call.
 */
package com.garlevel.prosketcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class AppOnProccesingEngine {

    /**
     * processSmoothSketch halves this to 3 and runs offsets -3 through 2, so its box is 6 by 6
     * pixels.
     */
    public static final int BLUR_RADIUS = 6;

    static int colorR;

    static int colorG;

    static int colorB;

    /**
     * These 13 by 13 weights are symmetric about the center cell (1000) and fall toward the
     * corners (460). The sketch filters index the table by offset from the window's top-left
     * corner, ii - (i - size), so a window with size 3 reads rows and columns 0 through 6.
     */
    private static int[][] BRUSH = new int[][]{

            {460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460},

            {476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476},

            {494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494},

            {516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516},

            {542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542},

            {579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579},

            {678, 702, 728, 760, 799, 853, 1000, 853, 799, 760, 728, 702, 678},

            {579, 599, 622, 649, 682, 728, 853, 728, 682, 649, 622, 599, 579},

            {542, 561, 582, 608, 639, 682, 799, 682, 639, 608, 582, 561, 542},

            {516, 533, 554, 578, 608, 649, 760, 649, 608, 578, 554, 533, 516},

            {494, 511, 531, 554, 582, 622, 728, 622, 582, 554, 531, 511, 494},

            {476, 493, 511, 533, 561, 599, 702, 599, 561, 533, 511, 493, 476},

            {460, 476, 494, 516, 542, 579, 678, 579, 542, 516, 494, 476, 460},

    };


    /**
     * Blurs the inverted gray of a 7 by 7 window with BRUSH weights, then dodges each pixel's own
     * gray by that blur. In a flat area of gray 200, the inverted blur is 55 and the dodge gives
     * 200 * 255 / 201 = 253, so flat light regions go nearly white and only local changes stay
     * dark.
     */
    public static Bitmap processBlackNWhileSketch(Bitmap image) {


        int w = image.getWidth();
        int h = image.getHeight();
        int[] data = new int[w * h];
        image.getPixels(data, 0, w, 0, 0, w, h);

        int[] blured = new int[w * h];
        int size = 3;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                int avgT = 0;
                int totalWeight = 0;

                for (int ii = i - size; ii < i + size + 1; ii++) {
                    for (int jj = j - size; jj < j + size + 1; jj++) {

                        // Window cells outside the image are skipped. totalWeight only sums the
                        // weights actually used, so edge pixels still get a true weighted mean.
                        if (ii > -1 && ii < h && jj > -1 && jj < w) {

                            int idx = ii * w + jj;

                            int R = (data[idx] >> 16) & 0xff;
                            int G = (data[idx] >> 8) & 0xff;
                            int B = (data[idx] >> 0) & 0xff;


                            // Integer division truncates, so gray 100.67 from channels 100, 101
                            // and 101 becomes 100.
                            int avg = (R + G + B) / 3;
                            int iAvg = 255 - avg;
                            avgT += (BRUSH[ii - (i - size)][jj - (j - size)]) * iAvg;
                            totalWeight += (BRUSH[ii - (i - size)][jj - (j - size)]);
                        }

                    }
                }

                // The center pixel is always in bounds and every weight is positive, so totalWeight
                // is never 0. The result stays in 0..255, and the largest sum, 49 * 1000 * 255,
                // fits in an int.
                avgT /= totalWeight;

                int idx = i * w + j;
                // The blur value fills all three channels, but getBlackNWhiteDodgePixel reads only
                // the red byte back.
                blured[idx] = getBlackNWhiteDodgePixel(data[idx], 0xff000000 | (avgT << 16) | (avgT << 8) | avgT);

            }
        }


        Bitmap bmp = Bitmap.createBitmap(blured, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // Clearing the locals only drops these references; System.gc is a request, and the new
        // bitmap is what the caller keeps.
        data = null;
        blured = null;
        System.gc();
        return bmp;

    }

    /**
     * Runs the same weighted blur and gray dodge as processBlackNWhileSketch, then uses that gray
     * result as a mask that recolors the original pixel in getColorDodgePixel.
     */
    public static Bitmap processColoredSketch(Bitmap image) {


        int w = image.getWidth();
        int h = image.getHeight();
        int[] data = new int[w * h];
        image.getPixels(data, 0, w, 0, 0, w, h);

        int[] blured = new int[w * h];
        int size = 3;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                int avgT = 0;
                int totalWeight = 0;

                for (int ii = i - size; ii < i + size + 1; ii++) {
                    for (int jj = j - size; jj < j + size + 1; jj++) {

                        if (ii > -1 && ii < h && jj > -1 && jj < w) {

                            int idx = ii * w + jj;

                            int R = (data[idx] >> 16) & 0xff;
                            int G = (data[idx] >> 8) & 0xff;
                            int B = (data[idx] >> 0) & 0xff;

                            int avg = (R + G + B) / 3;

                            int iAvg = 255 - avg;
                            avgT += (BRUSH[ii - (i - size)][jj - (j - size)]) * iAvg;
                            totalWeight += (BRUSH[ii - (i - size)][jj - (j - size)]);
                        }

                    }
                }

                avgT /= totalWeight;


                int idx = i * w + j;
                int bNw = getBlackNWhiteDodgePixel(data[idx], 0xff000000 | (avgT << 16) | (avgT << 8) | avgT);


                // The gray dodge value becomes the target brightness for the pixel's original
                // color.
                blured[idx] = getColorDodgePixel(data[idx], bNw);

            }
        }


        Bitmap bmp = Bitmap.createBitmap(blured, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        data = null;
        blured = null;
        System.gc();
        return bmp;

    }

    /**
     * Computes base gray * 255 / (256 - blur) on the red byte of bluredData. The + 1 keeps the
     * divisor at 1 or more when the blur is 255. For example, base 100 and blur 128 give 25500 /
     * 128 = 199, and base 255 with blur 255 gives 65025, which is clamped to 255.
     */
    private static int getBlackNWhiteDodgePixel(int origionalData, int bluredData) {

        int avgT = (bluredData >> 16) & 0xff;


        int R = (origionalData >> 16) & 0xff;
        int G = (origionalData >> 8) & 0xff;
        int B = (origionalData >> 0) & 0xff;

        int avgB = (R + G + B) / 3;
        int val = avgB * 255 / (255 - avgT + 1);
        if (avgT > 255) {
            val = 255;
        } else {
            // Brighter bases over strong blur values exceed 255, so the result is capped to fit
            // one byte.
            if (val > 255) {
                val = 255;
            }
        }
        return (0xff000000 | (val << 16) | (val << 8) | val);

    }

    /**
     * Keeps the pixel's hue offsets and moves its brightness to the mask value by adding maskR -
     * lum to each channel.
     */
    private static int getColorDodgePixel(int origionalData, int bluredData) {

        int maskR = (bluredData >> 16) & 0xff;


        int R = (origionalData >> 16) & 0xff;
        int G = (origionalData >> 8) & 0xff;
        int B = (origionalData >> 0) & 0xff;
        // The 30/59/11 weights add up to 100, so lum stays within 0 to 255.
        int lum = (30 * R + 59 * G + 11 * B) / 100;

        // For example, R = G = B = 100 gives lum 100, and a mask of 200 makes each channel 200.
        // Each channel is clamped to 0..255 below.
        R = R + maskR - lum;
        G = G + maskR - lum;
        B = B + maskR - lum;

        if (R > 255) {
            R = 255;
        }
        if (G > 255) {
            G = 255;
        }
        if (B > 255) {
            B = 255;
        }
        // A dark mask under a bright pixel can push a channel below zero, so each channel is
        // floored at 0 here.
        R = Math.max(0, R);
        G = Math.max(0, G);
        B = Math.max(0, B);

        return (0xff000000 | (R << 16) | (G << 8) | (B));

    }


    /**
     * processSmoothSketch and getInvertPixel both overwrite this array on every call.
     */
    private static int[] rgbArray = new int[3];

    /**
     * Box-blurs each color channel of the original over a 6 by 6 window and passes the blur to
     * getBlackNWhiteDodgePixel, which reads its red byte. Unlike the other sketches, the blur here
     * is not inverted before the dodge.
     */
    public static Bitmap processSmoothSketch(Bitmap image) {

        int w = image.getWidth();
        int h = image.getHeight();
        int[] data = new int[w * h];
        image.getPixels(data, 0, w, 0, 0, w, h);


        int radius = BLUR_RADIUS;

        int sum = 0;

        int[] result = new int[w * h];


        int cnt = 0;
        int val = radius / 2;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                // k2 selects the channel by shift: 0 is blue, 1 is green and 2 is red.
                for (int k2 = 0; k2 < 3; k2++) {

                    for (int ii = -val; ii < val; ii++) {
                        for (int jj = -val; jj < val; jj++) {
                            if (j + jj >= 0 && j + jj < w && i + ii >= 0 && i + ii < h) {
                                sum += rgb(get(j + jj, i + ii, data, w), k2);
                                cnt++;
                            }
                        }
                    }
                    // Offset 0 lies inside the loop and the center pixel is always in bounds, so
                    // cnt is at least 1.
                    sum /= cnt;
                    rgbArray[k2] = sum;
                    // sum and cnt are declared outside the loops, so they must be reset before the
                    // next channel.
                    cnt = 0;
                    sum = 0;

                }
                // Because rgbArray[2] holds red, the index order is reversed to pass red, green,
                // blue; no alpha is set, and only the red byte is read afterward.
                int avgT = getColor(rgbArray[2], rgbArray[1], rgbArray[0]);
                int idx = i * w + j;
                result[idx] = getBlackNWhiteDodgePixel(data[idx], avgT);

            }
        }

        Bitmap bmp = Bitmap.createBitmap(result, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        data = null;
        result = null;
        System.gc();
        return bmp;
    }

    /**
     * A 3 by 3 Sobel kernel stored row by row. process reads it both as is and transposed to get
     * its two gradients.
     */
    static int[] template;
    static int templateSize;
    static {
        template = new int[] { -1, 0, 1, -2, 0, 2, -1, 0, 1 };
        templateSize = 3;
    }

    /**
     * Fills rgb[0] with blue, rgb[1] with green and rgb[2] with red, so the array needs at least
     * three slots.
     */
    public static void getRgb(int color, int[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb(color, i);
        }
    }

    /**
     * Index 0 returns the lowest byte, which is blue in ARGB; 3 would return alpha.
     */
    private static int rgb(int color, int rgb) {
        return (color >> (rgb * 8)) & 0xff;
    }

    /**
     * The result has alpha 0. The parts are added rather than masked, so a component above 255
     * spills into the next byte up.
     */
    public static int getColor(int r, int g, int b) {
        return (r << 16) + (g << 8) + b;
    }


    /**
     * i is the column and j the row; there is no bounds check, so callers must keep both in range.
     */
    public static int get(int i, int j, int[] bos, int sourceWidth) {
        return bos[j * sourceWidth + i];
    }

    /**
     * Returns the mean of the three channels in each channel, with alpha 0.
     */
    public static int getGrayPixel(int color) {
        int average = 0;
        for (int i = 0; i < 3; i++) {
            average += rgb(color, i);
        }
        average /= 3;
        return getColor(average, average, average);
    }


    /**
     * Applies two 2 by 2 diagonal difference kernels to each pixel and keeps the larger response,
     * giving light edges on a black ground.
     */
    public static Bitmap getEgdeDetectionSketch(Bitmap image) {

        int widthImg = image.getWidth();
        int heightImg = image.getHeight();
        int[] bos = new int[widthImg * heightImg];
        image.getPixels(bos, 0, widthImg, 0, 0, widthImg, heightImg);

        int[] result = new int[widthImg * heightImg];

        // template1 subtracts the lower-right neighbor from the pixel, and template2 subtracts the
        // lower neighbor from the right one.
        int[][] template1 = new int[][]{{1, 0}, {0, -1}};

        int[][] template2 = new int[][]{{0, 1}, {-1, 0}};

        // Loops stop one short of each edge because the kernels read x + 1 and y + 1. The last row
        // and column stay 0; every other pixel is made opaque.
        for (int i = 0; i < heightImg - 1; i++) {
            for (int j = 0; j < widthImg - 1; j++) {
                // Both results stay within 0 to 0xFFFFFF, so Math.max compares the packed ints and
                // the larger red wins first, then green, then blue.
                result[i * widthImg + j] = 0xff000000 | Math.max(getTemplete(j, i, template1, bos, widthImg),
                        getTemplete(j, i, template2, bos, widthImg));
            }
        }


        Bitmap bmp = Bitmap.createBitmap(result, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        bos = null;
        result = null;
        System.gc();
        return bmp;

    }

    /**
     * Scratch channels reused by getTemplete for each pixel it reads.
     */
    static int[] rgbData = new int[3];

    /**
     * Row 0 of the template is applied at row y and row 1 at row y + 1, from column x rightward.
     * Negative channel sums become 0, so they do not carry into their neighbors.
     */
    public static int getTemplete(int x, int y, int[][] template, int[] input, int widthImg) {
        int c1r = 0;
        int c1g = 0;
        int c1b = 0;
        int i;
        for (i = 0; i < template[0].length; i++) {
            getRgb(get(x + i, y, input, widthImg), rgbData);
            c1r += template[0][i] * rgbData[2];
            c1g += template[0][i] * rgbData[1];
            c1b += template[0][i] * rgbData[0];
        }
        for (i = 0; i < template[1].length; i++) {
            getRgb(get(x + i, y + 1, input, widthImg), rgbData);
            c1r += template[1][i] * rgbData[2];
            c1g += template[1][i] * rgbData[1];
            c1b += template[1][i] * rgbData[0];
        }
        return getColor(Math.max(0, c1r), Math.max(0, c1g), Math.max(0, c1b));
    }

    /**
     * process writes into result and returns that same array, which is then wrapped as the bitmap.
     */
    public static Bitmap getSobelEgdeDetectionSketch(Bitmap image) {
        int widthImg = image.getWidth();
        int heightImg = image.getHeight();
        int[] bos = new int[widthImg * heightImg];
        image.getPixels(bos, 0, widthImg, 0, 0, widthImg, heightImg);

        int[] result = new int[widthImg * heightImg];

        result = process(widthImg, heightImg, bos, result);


        Bitmap bmp = Bitmap.createBitmap(result, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        bos = null;
        result = null;
        System.gc();
        return bmp;
    }

    /**
     * Computes a Sobel gradient magnitude from the low byte of each pixel, which is blue in ARGB,
     * scales the whole image so the strongest edge maps near 255, and inverts it to dark lines on
     * white. With templateSize 3, columns 1 to width - 3 and rows 1 to height - 3 are computed.
     * The rest keep their incoming value, 0 from getSobelEgdeDetectionSketch, and come out white.
     */
    public static int[] process(int sourceWidth, int sourceHeight, int[] bos, int[] result  ) {
        int max = 0;
        int GX;
        int GY;
        int sum = 0;
        int outR;
        int k, l;

        // Process all pixels of the image.
        for (int i = (templateSize - 1) >> 1; i < sourceWidth - ((templateSize + 1) >> 1); i++) {
            for (int j = (templateSize - 1) >> 1; j < sourceHeight - ((templateSize + 1) >> 1); j++) {
                sum = 0;
                // Process mask over "i" and "j" elements.
                for (k = 0; k < templateSize; k++) {
                    for (l = 0; l < templateSize; l++) {
                        // Get the associated pixels.
                        int ki = i - ((templateSize - 1) >> 1) + k;
                        int jl = j - ((templateSize - 1) >> 1) + l;

                        // Associated pixels in source image.
                        int colorVal = get(ki, jl, bos, sourceWidth) & 255;

                        // Here k steps along x within each kernel row, so this pass measures
                        // change across columns. The next pass reads the kernel transposed.
                        // approx_distance takes absolute values and orders them, so swapping GX
                        // and GY would give the same result.
                        sum += colorVal * template[k + l * templateSize];

                    }
                }
                GY = sum;
                sum = 0;

                // Process mask over "i" and "j" elements.
                for (k = 0; k < templateSize; k++) {
                    for (l = 0; l < templateSize; l++) {
                        // Get the associated pixels.
                        int ki = i - ((templateSize - 1) >> 1) + k;
                        int jl = j - ((templateSize - 1) >> 1) + l;

                        // Associated pixels in source image.
                        int colorVal = get(ki, jl, bos, sourceWidth) & 255;

                        sum += colorVal * template[k * templateSize + l];

                    }
                }
                GX = sum;

                // Each gradient lies within -1020 to 1020, so the magnitude can reach 1386.
                result[j * sourceWidth + i] = approx_distance(GX, GY);
                if (max < result[j * sourceWidth + i]) {
                    max = result[j * sourceWidth + i];
                }

            }
        }

        // Keep the divisor at least 1 so images with weak edges do not divide by zero.
        int ratio = Math.max(1, (max + 254) / 255);

        for (int i = 0; i < sourceWidth; i++) {
            for (int j = 0; j < sourceHeight; j++) {
                // The ratio is max / 255 rounded up, so no value exceeds 255: max 1020 gives 4 and
                // maps to 255, max 1386 gives 6 and maps to 231.
                outR = result[j * sourceWidth + i] / ratio;
                // The scaled value fills all three channels before inversion, so strong edges
                // become dark gray.
                outR = outR << 16 | outR << 8 | outR;
                result[j * sourceWidth + i] = outR;
                result[j * sourceWidth + i] = 0xff000000 | getInvertPixel(result[j * sourceWidth + i]);
            }
        }

        return result;
    }


    /**
     * Uses the shared rgbArray and returns a color with alpha 0; process adds full alpha after
     * calling it.
     */
    public static int getInvertPixel(int color) {
        for (int i = 0; i < 3; i++) {
            rgbArray[i] = 255 - rgb(color, i);
        }
        return getColor(rgbArray[2], rgbArray[1], rgbArray[0]);

    }

    // This is an approximation of the equation sqrt( ( x * x ) + ( y * y ) ).
    public static int approx_distance(int dx, int dy) {
        int min, max, approx;

        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;

        if (dx < dy) {
            min = dx;
            max = dy;
        } else {
            min = dy;
            max = dx;
        }

        // This sums max * 246 + min * 102 and then divides by 256, about 0.96 * max + 0.40 * min.
        // For dx 3 and dy 4, (984 + 306) >> 8 gives 5.
        approx = (max << 8) + (max << 3) - (max << 4) - (max << 1) +
                (min << 7) - (min << 5) + (min << 3) - (min << 1);

        return (approx >> 8);
    }


    /**
     * Returns the floor of the square root. For 10, the bits 4 and then 1 are accepted, leaving 3.
     */
    public static int sqrt(int nRoot) {
        int nSqrt = 0;
        // Bitwise integer square root, starting from the power of four 4^14.
        for (int i = (1 << 28); i != 0; i >>= 2) {
            int nTemp = nSqrt + i;
            nSqrt >>= 1;
            if (nTemp <= nRoot) {
                nRoot -= nTemp;
                nSqrt += i;
            }
        }
        return nSqrt;
    }

    /**
     * Reads the width in pixels of the activity's default display.
     */
    public static int getScreenWidth(Activity parent) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;

    }

    /**
     * Groups the pixels of a square window of side 2 * paintStroke + 1 by gray level into 21 bins,
     * picks the fullest bin, and outputs the mean color of that bin's pixels. This flattens areas
     * into patches of one color.
     */
    public static Bitmap applyOilPaint(Bitmap image, Activity activity, int paintStroke) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] data = new int[w * h];
        image.getPixels(data, 0, w, 0, 0, w, h);

        int[] blured = new int[w * h];
        int size = paintStroke;

        int intensityLevels = 20;
        int[] intensityCount = new int[intensityLevels + 1];
        int[] averageR = new int[intensityLevels + 1];
        int[] averageB = new int[intensityLevels + 1];
        int[] averageG = new int[intensityLevels + 1];

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {

                // Bin counts and color sums must start at zero for each output pixel.
                for (int j2 = 0; j2 < intensityCount.length; j2++) {
                    intensityCount[j2] = 0;
                    averageR[j2] = 0;
                    averageB[j2] = 0;
                    averageG[j2] = 0;
                }

                int curMax = 0;
                int maxIndex = 0;

                for (int ii = i - size; ii < i + size + 1; ii++) {
                    for (int jj = j - size; jj < j + size + 1; jj++) {

                        if (ii > -1 && ii < h && jj > -1 && jj < w) {

                            int idx = ii * w + jj;

                            int r = (data[idx] >> 16) & 0xff;
                            int g = (data[idx] >> 8) & 0xff;
                            int b = (data[idx] >> 0) & 0xff;


                            int avg = (r + g + b) / 3;

                            // Gray 255 maps to bin 20, which is why the arrays hold
                            // intensityLevels + 1 entries; gray 128 maps to bin 10.
                            int curIntensity = (int) ((double) avg * intensityLevels / 255);
                            intensityCount[curIntensity]++;
                            averageR[curIntensity] += r;
                            averageG[curIntensity] += g;
                            averageB[curIntensity] += b;

                            // With a strict greater-than, the first bin to reach the highest count
                            // keeps it when counts tie.
                            if (intensityCount[curIntensity] > curMax) {
                                curMax = intensityCount[curIntensity];
                                maxIndex = curIntensity;
                            }

                        }

                    }
                }

                // With paintStroke at 0 or more, the center pixel is counted, so curMax is at
                // least 1.
                int finalR = averageR[maxIndex] / curMax;
                int finalG = averageG[maxIndex] / curMax;
                int finalB = averageB[maxIndex] / curMax;
                int idx = i * w + j;
                blured[idx] = (0xff000000 | (finalR << 16) | (finalG << 8) | finalB);

            }
        }


        Bitmap bmp = Bitmap.createBitmap(blured, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        data = null;
        blured = null;
        System.gc();
        return bmp;

    }

    /**
     * Runs a 3 by 3 Laplacian over one value per pixel and draws pixels that are darker than their
     * four neighbors as dark gray to black on white.
     */
    public static Bitmap convolution(Bitmap imageObject) {

        int w = imageObject.getWidth();
        int h = imageObject.getHeight();

        //An Integer array representaing image matrix
        int image[] = new int[w * h];

        imageObject.getPixels(image, 0, w, 0, 0, w, h);

        //GreyScale conversion
        for (int y = 0; y < h; y++) {

            for (int x = 0; x < w; x++) {

                int idx = y * w + x;
                int p = image[idx];
                int r = (p) & 0xff;
                int g = 0;
                int b = (p) & 0xff;
                // r and b both take the low byte and g is 0, so each entry becomes (2 * low byte)
                // / 3, from 0 to 170.
                image[idx] = (r + g + b) / 3;
            }

        }

        int convolutionSize = 3;

        // The weights add up to 0, so a flat area gives a response of 0 and turns white.
        int convolution[][] = {{0, -1, 0}, {-1, 4, -1}, {0, -1, 0}};

        int newImage[] = new int[w * h];

        //Process the image with each position
        for (int y = 1; y + 1 < h; y++) {

            for (int x = 1; x + 1 < w; x++) {

                int idx = y * w + x;

                //Apply each convolution on the current point
                for (int cy = 0; cy < convolutionSize; cy++) {

                    for (int cx = 0; cx < convolutionSize; cx++) {
                        int cIdx = (y - 1 + cy) * w + (x - 1 + cx);
                        // newImage starts at 0 from allocation, so += builds the sum directly.
                        newImage[idx] += convolution[cy][cx] * image[cIdx];
                    }
                }

                // Only negative responses, from a center below its neighbors, are kept as their
                // magnitude. For a center of 50 among neighbors of 80, 200 - 320 = -120 becomes
                // 120, and 120 - 120 draws black.
                if (newImage[idx] < 0)
                    newImage[idx] = -newImage[idx];
                else
                    newImage[idx] = 0;

                // Kept responses are drawn as 120 minus their strength, down to black, and
                // everything else is white. The one-pixel frame is never visited, stays 0, and comes
                // out opaque black.
                if (newImage[idx] > 0)
                    newImage[idx] = Math.max(0, 120 - newImage[idx]);
                else
                    newImage[idx] = 255;

            }
        }


        for (int y = 0; y < h; y++) {

            for (int x = 0; x < w; x++) {

                int idx = y * w + x;
                int p = newImage[idx];
                // The single value fills all three channels with full alpha.
                newImage[idx] = (0xff000000 | (p << 16) | (p << 8) | p);

            }
        }

        Bitmap bmp = Bitmap.createBitmap(newImage, w, h, Bitmap.Config.ARGB_8888);

        image = null;
        newImage = null;
        System.gc();
        return bmp;


    }


}
