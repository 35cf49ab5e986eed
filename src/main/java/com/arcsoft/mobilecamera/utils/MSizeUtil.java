/*
 * Converts camera frame sizes between MSize objects, packed ints, "WxH" strings and lists from
 * android.hardware.Camera, and picks resolutions from the results. The packed-int helpers are
 * inverses for widths and heights in 0..65535. Size lists are first mapped to MSize arrays with
 * the map and parse helpers. sortMSizeArray orders them by area, largest first. filterResolutions
 * and getPreferredResolution then compare each entry's area with a maximum preview size, and
 * getPreferredResolution relies on that sort for its scan.
 */
package com.arcsoft.mobilecamera.utils;

import android.hardware.Camera;

import com.arcsoft.mobilecamera.define.MSize;

import java.util.ArrayList;
import java.util.List;

public class MSizeUtil {
	private static final String TAG = MSizeUtil.class.getSimpleName();
	/**
	 * Puts the width in the high 16 bits and the height in the low 16, so 1920x1080 gives (1920 <<
	 * 16) | 1080 = 125830200. A height of 65536 or more spills into the width bits. A null size
	 * gives 0.
	 */
	public static int MSizeToInt(MSize size) {
		int ret = 0;
		if (size != null) {
			ret = (size.width << 16) | size.height;
		}
		return ret;
	}
	public static MSize IntToMSize(int iSize) {
		MSize ret = new MSize();
		// The arithmetic shift recovers the width, and the 0xFFFF mask recovers the height, from a
		// value packed by MSizeToInt.
		ret.width = iSize >> 16;
		ret.height = iSize & 0xFFFF;
		return ret;
	}
	/**
	 * A null array gives null. A null element packs to 0, which unpacks as 0x0 and not as null.
	 */
	public static int[] MSizeArrayToIntArray(MSize[] mSizeArray) {
		int[] piSize = null;
		if (mSizeArray == null) {
			piSize = null;
		} else {
			piSize = new int[mSizeArray.length];
			for (int i = 0; i < mSizeArray.length; i++) {
				piSize[i] = MSizeToInt(mSizeArray[i]);
			}
		}
		return piSize;
	}
	public static MSize[] IntArrayToMSizeArray(int[] piSize) {
		MSize[] mSizeArray = null;
		if (piSize == null) {
			mSizeArray = null;
		} else {
			mSizeArray = new MSize[piSize.length];
			for (int i = 0; i < mSizeArray.length; i++) {
				mSizeArray[i] = IntToMSize(piSize[i]);
			}
		}
		return mSizeArray;
	}
	public static String[] MSizeArrayToResolutionStringArray(MSize[] mSizeArray) {
		String[] psResolution = null;
		if (mSizeArray == null) {
			psResolution = null;
		} else {
			psResolution = new String[mSizeArray.length];
			for (int i = 0; i < psResolution.length; i++) {
				psResolution[i] = MSizeToResolutionString(mSizeArray[i]);
			}
		}
		return psResolution;
	}
	/**
	 * Formats a size as "WxH", for example "640x480", which is the form strToMSize parses back. A
	 * null size gives null.
	 */
	public static String MSizeToResolutionString(MSize mSize) {
		String sResolution = null;
		if (mSize == null) {
			sResolution = null;
		} else {
			sResolution = mSize.width + "x" + mSize.height;
		}
		return sResolution;
	}

	/**
	 * Selection sort by area, largest first, into a new array that holds the same MSize objects.
	 * Each pass takes the largest entry not yet marked. Because the test is strict, entries of
	 * equal area keep their input order. For example, [640x480, 1920x1080, 1280x720] becomes
	 * [1920x1080, 1280x720, 640x480].
	 */
	public static MSize[] sortMSizeArray(MSize[] mSizeArray) {
		MSize[] mSortedSizeArray = null;
		if (mSizeArray == null) {
			mSortedSizeArray = null;
		} else {
			int nLength = mSizeArray.length;
			mSortedSizeArray = new MSize[nLength];
			boolean[] pbMark = new boolean[nLength];
			for (int i = 0; i < nLength; i++) {
				pbMark[i] = false;
			}
			for (int j = 0; j < nLength; j++) {
				int nMaxArea = 0;
				int nMaxIndex = 0;
				// bFlag seeds the maximum with the first unmarked entry of this pass, so the entry
				// at index 0 is not picked again after it is marked.
				boolean bFlag = true;
				for (int k = 0; k < nLength; k++) {
					if (!pbMark[k]) {
						if (bFlag) {
							nMaxArea = mSizeArray[k].width * mSizeArray[k].height;
							nMaxIndex = k;
							bFlag = false;
						} else {
							int nArea = mSizeArray[k].width * mSizeArray[k].height;
							if (nArea > nMaxArea) {
								nMaxArea = nArea;
								nMaxIndex = k;
							}
						}
					}
				}
				pbMark[nMaxIndex] = true;
				mSortedSizeArray[j] = mSizeArray[nMaxIndex];
			}
		}
		return mSortedSizeArray;
	}

	/**
	 * A null or empty list gives null rather than an empty array, so callers must check for null.
	 */
	public static MSize[] mapCameraSizeList2MSizeArray(List<Camera.Size> sizeList) {
		MSize[] retA = null;
		if (sizeList == null || sizeList.size() == 0) {
			retA = null;
		}
		else {
			int len = sizeList.size();
			retA = new MSize[len];
			for (int i = 0; i < len; i ++) {
				retA[i] = mapCameraSize2MSize(sizeList.get(i));
			}
		}
		return retA;
	}

	public static MSize mapCameraSize2MSize(Camera.Size sz) {
		MSize size = null;
		if (sz != null) {
			size = new MSize(sz.width, sz.height);
		}
		return size;
	}

	// format e.g. 2592x1944,2048x1536
	public static MSize[] mapCameraSizeStr2MSizeArray(String cameraSizeStr) {
		// Splits on commas and parses each piece with strToMSize. A piece without an 'x' becomes a
		// null element rather than being dropped, so indexes still match the input.
		MSize[] resA = null;
		if (cameraSizeStr == null) {
			return resA;
		}
		String[] sp = cameraSizeStr.split("\\,");
		if (sp == null || sp.length == 0) {
			return resA;
		}
		int len = sp.length;
		resA = new MSize[len];
		for (int i = 0; i < len; i ++) {
			resA[i] = strToMSize(sp[i]);
		}
		return resA;
	}

	/**
	 * Trims the string, drops everything from the first ';', then splits at the first 'x'. For
	 * example, " 2592x1944;30 " gives 2592 by 1944. Both parts must be plain integers, or
	 * Integer.parseInt throws NumberFormatException. A string without an 'x' gives null.
	 */
	public static MSize strToMSize(String str) {
		MSize res = null;
		if (str != null) {
			LogUtil.LogI(TAG, "Invalid size parameter string=" + str);
			str = str.trim();
			int index = str.indexOf(';');
			if (-1 != index) {
				str = str.substring(0, index);
			}
			index = str.indexOf('x');
			if (-1 != index) {
				res = new MSize();
				res.width = Integer.parseInt(str.substring(0, index));
				res.height = Integer.parseInt(str.substring(index + 1));
			}
		}
		return res;
	}

	public static MSize[] filterResolutions(MSize[] pictureSizeArray, MSize maxPreviewResolution) {
		MSize[] filteredResolutionArray = null;
		if (pictureSizeArray == null || maxPreviewResolution == null) {
			filteredResolutionArray = null;
		} else {
			ArrayList<MSize> resultList = new ArrayList<MSize>();
			for (int i = 0, len = pictureSizeArray.length; i < len; i++) {
				MSize resolutionTemp = pictureSizeArray[i];
				// Keeps a size only if its area is at most the maximum area, both sides are
				// multiples of 10 and its height is at least 480. For a 1920x1080 maximum,
				// 1440x1080 and 800x600 pass, 1366x768 fails the multiple-of-10 test and 176x144
				// fails the height test.
				if (resolutionTemp.width * resolutionTemp.height <= maxPreviewResolution.width * maxPreviewResolution.height
						&& resolutionTemp.width % 10 == 0 && resolutionTemp.height % 10 == 0
						&& resolutionTemp.height >= 480) {
					// satisfied the imposed condition, add to tempList;
					resultList.add(resolutionTemp);
				}
			}
			// Input order is kept. If nothing passes, the result is an empty array rather than
			// null.
			filteredResolutionArray = new MSize[resultList.size()];
			resultList.toArray(filteredResolutionArray);
		}
		return filteredResolutionArray;
	}

	/**
	 * With a single entry, that entry is returned without comparing it to the maximum. Otherwise
	 * an entry whose area equals the maximum wins. Failing that, the smallest entry larger than
	 * the maximum is compared with the largest entry smaller than it, and the one closer in area
	 * wins. If every entry is smaller, the largest of them is returned.
	 */
	public static MSize getPreferredResolution(MSize[] pictureSizeArray, MSize maxPreviewResolution) {
		MSize preferredResolution = null;
		if (pictureSizeArray == null) {
			preferredResolution = null;
		} else if (pictureSizeArray.length == 1) {
			preferredResolution = pictureSizeArray[0];
		} else {
			MSize[] filteredPictureSizeArray = MSizeUtil.sortMSizeArray(pictureSizeArray);
			int i11 = -1;
			int i12 = -1;
			int i2 = -1;
			// The scan walks the sorted array from the largest area down. i11 ends on the last
			// entry larger than the maximum, i12 on an entry of equal area, and i2 on the first
			// smaller entry, where the scan stops.
			for (int i = 0, len = filteredPictureSizeArray.length; i < len; i++) {
				MSize resolutionTemp = filteredPictureSizeArray[i];
				if (resolutionTemp.width * resolutionTemp.height > maxPreviewResolution.width * maxPreviewResolution.height) {
					i11 = i;
				} else if (resolutionTemp.width * resolutionTemp.height == maxPreviewResolution.width * maxPreviewResolution.height) {
					// perfect case
					i12 = i;
				} else {
					i2 = i;
					break;
				}
			}
			// find the preferred resolution
			if (-1 != i12) {
				preferredResolution = filteredPictureSizeArray[i12];
			} else if (-1 != i11) {
				if (-1 == i2) {
					preferredResolution = filteredPictureSizeArray[i11];
				} else {
					MSize resolution1 = filteredPictureSizeArray[i11];
					MSize resolution2 = filteredPictureSizeArray[i2];
					int diff1 = resolution1.width * resolution1.height - maxPreviewResolution.width * maxPreviewResolution.height;
					int diff2 = maxPreviewResolution.width * maxPreviewResolution.height - resolution2.width * resolution2.height;
					// A tie goes to the larger size. For a 1280x720 maximum (921600) with
					// 1920x1080 and 1024x768 on either side, diff1 is 1152000 and diff2 is 135168,
					// so 1024x768 is chosen.
					if (diff1 <= diff2)
						preferredResolution = resolution1;
					else
						preferredResolution = resolution2;
				}
			} else {
				// This branch is reached only when the very first sorted entry is smaller than the
				// maximum, so i2 is 0 and the largest size is chosen.
				preferredResolution = filteredPictureSizeArray[i2];
			}
		}
		return preferredResolution;
	}
}
