/*
 * Provides the integer maths behind camera setup: a greatest common divisor, a bounded random
 * number, a surface size scaled to an aspect ratio, and frame-rate range choices. getSurfaceSize
 * uses gcd to reduce the preview size to its smallest ratio and then scales that ratio against
 * AppGlobalDef.SCREEN_SIZE. The two fps helpers scan lists of {min, max} pairs and return a new
 * pair, or null for a null or empty list.
 */
package com.arcsoft.mobilecamera.utils;

import com.arcsoft.mobilecamera.define.AppGlobalDef;
import com.arcsoft.mobilecamera.define.MSize;

import java.util.List;

public class MathUtil {
    private static final String TAG = MathUtil.class.getSimpleName();

    /**
     * Euclid's algorithm, after swapping so that m is the smaller value. For gcd(1920, 1080) the
     * remainders are 840, 240 and 120, and 240 % 120 == 0 gives 120.
     */
    public static int gcd(int m, int n) {
        if (m > n) {
            int t = m;
            m = n;
            n = t;
        }
        while (n % m != 0) {
            int t = n % m;
            n = m;
            m = t;
        }
        return m;
    }
    
    /**
     * Returns a value from start to end inclusive. Since Math.random() is below 1, the cast gives
     * 0..end-start. Reversed or negative bounds give -1.
     */
    public static int makeRandomInt(int start, int end) {
    	if ((start > end) || (start < 0) || (end < 0)) {
    		return -1;
    	}
    	return ((int) (Math.random() * (end - start + 1)) + start);
    }

    /**
     * Reduces the preview size to its ratio with the two sides swapped, so the surface width
     * follows the preview height. That ratio is then scaled by a whole-number factor. For a
     * 1920x1080 preview the ratio is 9:16, and on a 1080x2160 screen the fill case gives 1215x2160
     * while the fit-in case gives 1080x1920.
     */
    public static MSize getSurfaceSize(int previewWidth, int previewHeight, boolean bFitIn) {
        LogUtil.LogD(TAG, "getSurfaceSize   <---");

        int gcd = MathUtil.gcd(previewWidth, previewHeight);
        int width_ratio = previewHeight / gcd;
        int height_ratio = previewWidth / gcd;
        int width = 0, height = 0;
        int factor_x = AppGlobalDef.SCREEN_SIZE.width / width_ratio;
        int factor_y = AppGlobalDef.SCREEN_SIZE.height / height_ratio;

        // full screen case
        if (!bFitIn) {
            // Starts from the larger per-axis factor and then increases it until both sides reach
            // the screen, so the surface covers the screen and may overflow one side.
            int temp = factor_x > factor_y ? factor_x : factor_y;
            width = width_ratio * temp;
            height = height_ratio * temp;
            while (width < AppGlobalDef.SCREEN_SIZE.width || height < AppGlobalDef.SCREEN_SIZE.height) {
                temp++;
                width = width_ratio * temp;
                height = height_ratio * temp;
            }
        }
        // fit-in case
        else {
            int factor = factor_x > factor_y ? factor_y : factor_x;
            width = width_ratio * factor;
            height = height_ratio * factor;
            // The factor grows while both sides are still below the screen. The check that follows
            // steps back one if either side then exceeds the screen, so the result fits inside.
            while (width < AppGlobalDef.SCREEN_SIZE.width && height < AppGlobalDef.SCREEN_SIZE.height) {
                factor++;
                width = width_ratio * factor;
                height = height_ratio * factor;
            }
            if (width > AppGlobalDef.SCREEN_SIZE.width || height > AppGlobalDef.SCREEN_SIZE.height) {
                factor--;
                width = width_ratio * factor;
                height = height_ratio * factor;
            }
        }

        LogUtil.LogD(TAG, "getSurfaceSize: width = " + width + ", height = " + height);
        LogUtil.LogD(TAG, "getSurfaceSize   --->");
        return new MSize(width, height);
    }
    
    /**
     * Chooses the range with the highest minimum and, among ranges with that minimum, the highest
     * maximum. For [[15000,30000],[30000,30000],[7000,30000]] the result is {30000,30000}. A
     * single-entry list returns its own array rather than a new one.
     */
    public static int[] getMaxFpsRange(List<int[]> fpsRanges) {
    	LogUtil.LogD(TAG, "getMaxFpsRange   <---");

    	int[] fpsRange = null;
    	if (fpsRanges == null || fpsRanges.isEmpty()) {
    		fpsRange = null;
    	} else if (1 == fpsRanges.size()){
    		fpsRange = fpsRanges.get(0);
    	} else {
    		int size = fpsRanges.size();
    		int nMinFPS = fpsRanges.get(0)[0];
    		int nMaxFPS = fpsRanges.get(0)[1];
    		for (int t = 1; t < size; t++) {
    			int fpsMin = fpsRanges.get(t)[0];
    			int fpsMax = fpsRanges.get(t)[1];
    			if (fpsMin > nMinFPS) {
    				nMinFPS = fpsMin;
    				nMaxFPS = fpsMax;
    			} else if (fpsMin == nMinFPS) {
    				nMaxFPS = Math.max(nMaxFPS, fpsMax);
    			} else {
    				// fpsMin < nMinFPS
    				continue;
    			}
    		}
    		LogUtil.LogD(TAG, "getMaxFpsRange: nMin = " + nMinFPS + ", nMax = " + nMaxFPS);
    		LogUtil.LogD(TAG, "getMaxFpsRange   --->");
    		fpsRange = new int[] {nMinFPS, nMaxFPS};
    	}
    	return fpsRange;
    }
    
    /**
     * Caps every maximum at nTemp and chooses the highest minimum that does not exceed nTemp. The
     * scan stops at the first range whose minimum is above nTemp, so the list must be sorted by
     * minimum ascending. For [[15000,15000],[15000,30000],[30000,30000]] with nTemp 24000 the
     * result is {15000,24000}. If no range qualifies, {0, nTemp} is returned.
     */
    public static int[] getFpsRange(List<int[]> fpsRanges, int nTemp) {
    	LogUtil.LogD(TAG, "getFpsRange   <---");
    	if (fpsRanges == null || fpsRanges.isEmpty()) {
    		return null;
    	} else {
    		int size = fpsRanges.size();
			int nMinFPS = 0;
    		int nMaxFPS = nTemp;
    		for (int t = 0; t < size; t++) {
    			int fpsMin = fpsRanges.get(t)[0];
    			if (fpsMin > nTemp) {
    				break;
    			}
    			int fpsMax = fpsRanges.get(t)[1];
    			if (fpsMax > nTemp) {
    				fpsMax = nTemp;
    			}
    			if (fpsMin > nMinFPS) {
    				nMinFPS = fpsMin;
    				nMaxFPS = fpsMax;
    			} else if (fpsMin == nMinFPS) {
    				nMaxFPS = Math.max(nMaxFPS, fpsMax);
    			} else {
    				// fpsMin < nMinFPS
    				continue;
    			}
    		}
    		LogUtil.LogD(TAG, "getFpsRange: nMin = " + nMinFPS + ", nMax = " + nMaxFPS);
    		LogUtil.LogD(TAG, "getFpsRange   --->");
    		return new int[] {nMinFPS, nMaxFPS};
    	}
    }
}
