// Stand-in for the office document engine (an outside library, not in the first commit) that
// OfficeEngineManager and ThumbGridAdapter drive. It opens doc/docx/txt (type 0, pages),
// xls/xlsx (type 1, sheets), ppt/pptx (type 2, slides) and pdf (type 3) files, counts their pages
// in a plain way (a .txt file by LINES_PER_PAGE lines a page, a pdf by its page objects, a docx
// by the page count its properties record, a pptx by its slide parts, an xlsx by the sheets its
// workbook names; the old binary formats count as one page), shows the current page in a PageView
// it adds to the container and draws page pictures holding the file name, the page number (or
// sheet name) and, for a .txt file, the page's lines. Opening runs on a thread; openFileFinish and
// the other listeners are called on the main thread. A horizontal fling turns the page unless the
// TouchEventListener takes it.
package com.arcsoft.office.macro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.arcsoft.office.system.view.PageItem;
import com.arcsoft.office.system.view.PageView;
import com.arcsoft.office.system.view.PageViewListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Application {
    private static final String TAG = "OfficeEngine";

    public static final int TYPE_PAGE = 0;
    public static final int TYPE_SHEET = 1;
    public static final int TYPE_SLIDE = 2;
    public static final int TYPE_PDF = 3;

    public static final int LINES_PER_PAGE = 40;

    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern DOCX_PAGES = Pattern.compile("<Pages>(\\d+)</Pages>");
    private static final Pattern PPTX_SLIDE = Pattern.compile("ppt/slides/slide\\d+\\.xml");
    private static final Pattern XLSX_SHEET = Pattern.compile("<sheet\\b[^>]*\\bname=\"([^\"]*)\"");

    private final RelativeLayout mContainer;
    private final PageView mPageView;
    private final PageItem mPageItem;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OfficeToPictureListener mPictureListener;
    private UpdateStatusListener mUpdateStatusListener;
    private TouchEventListener mTouchEventListener;
    private OpenFileFinishListener mOpenFileFinishListener;
    private boolean mWriteLog;
    private boolean mDisposed;

    private int mType = -1;
    private String mFileName = "";
    private volatile int mCount;
    private volatile List<String> mLines;
    private Vector<String> mSheetNames = new Vector<String>();
    private int mCurrent;

    public Application(Activity activity, RelativeLayout container) {
        mContainer = container;
        mPageView = new PageView(activity);
        mPageItem = new PageItem(activity);
        mContainer.addView(mPageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mPageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if ((right - left != oldRight - oldLeft) || (bottom - top != oldBottom - oldTop)) {
                    reportPicture();
                }
                if (mUpdateStatusListener != null) {
                    mUpdateStatusListener.completeLayout();
                }
            }
        });

        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                byte direction = velocityX < 0 ? PageViewListener.DIRECTION_FORWARD : PageViewListener.DIRECTION_BACKWARD;
                if ((null == mTouchEventListener)
                        || !mTouchEventListener.onEventMethod(mPageView, e1, e2, velocityX, velocityY, direction)) {
                    if (direction == PageViewListener.DIRECTION_FORWARD) {
                        pageDown();
                    } else {
                        pageUp();
                    }
                }
                return true;
            }
        });
        mPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void addOfficeToPictureListener(OfficeToPictureListener listener) {
        mPictureListener = listener;
    }

    public void addUpdateStatusListener(UpdateStatusListener listener) {
        mUpdateStatusListener = listener;
    }

    public void addTouchEventListener(TouchEventListener listener) {
        mTouchEventListener = listener;
    }

    public void addOpenFileFinishListener(OpenFileFinishListener listener) {
        mOpenFileFinishListener = listener;
    }

    public void setViewBackground(int color) {
        mPageView.setBackgroundColor(color);
    }

    public void setWriteLog(boolean writeLog) {
        mWriteLog = writeLog;
    }

    // The stand-in has a single view: the whole page fitted and centred in the container, with no
    // bottom bar, zoom, page-number overlay, sheet bar, engine dialogs or encoding choice (text is
    // read as UTF-8). These options of the real engine therefore change nothing here.
    public void setBottomBarHeight(int height) {}
    public void setDrawPageNumber(boolean draw) {}
    public void setZoomAfterLayoutForNormalView(boolean zoom) {}
    public void setDefaultViewMode(int mode) {}
    public void setAppName(String name) {}
    public void setShowZoomingMsg(boolean show) {}
    public void setShowTXTEncodeDlg(boolean show) {}
    public void setIgnoreOriginalSize(boolean ignore) {}
    public void removeDefaultSheetBarForExcel() {}
    public void setFitSize(int fitSize) {}

    private static int typeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("txt")) {
            return TYPE_PAGE;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            return TYPE_SHEET;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return TYPE_SLIDE;
        } else if (ext.equals("pdf")) {
            return TYPE_PDF;
        }
        return -1;
    }

    public boolean isSupport(String path) {
        return (null != path) && (typeOf(path) >= 0);
    }

    /**
     * Reads the file on a thread, then shows its first page and calls openFileFinish on the main
     * thread. A file that cannot be read is logged and left unopened.
     */
    public void openFile(final String path) {
        mType = typeOf(path);
        mFileName = new File(path).getName();
        mCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> lines = new ArrayList<String>();
                final Vector<String> sheets = new Vector<String>();
                final int count;
                try {
                    count = countPages(path, lines, sheets);
                } catch (IOException e) {
                    Log.e(TAG, "openFile " + path + " failed", e);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDisposed) {
                            return;
                        }
                        mLines = path.toLowerCase().endsWith(".txt") ? lines : null;
                        mSheetNames = sheets;
                        mCount = count;
                        if (mWriteLog) {
                            Log.d(TAG, "opened " + path + ", type = " + mType + ", pages = " + count);
                        }
                        show(0);
                        if (null != mOpenFileFinishListener) {
                            mOpenFileFinishListener.openFileFinish();
                        }
                        if (null != mUpdateStatusListener) {
                            mUpdateStatusListener.updateStatus();
                        }
                    }
                });
            }
        }, "OfficeOpenFile").start();
    }

    private int countPages(String path, List<String> lines, Vector<String> sheets) throws IOException {
        File file = new File(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        int count = 1;
        if (ext.equals("txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
            count = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        } else if (ext.equals("pdf")) {
            InputStream in = new FileInputStream(file);
            try {
                count = Math.max(1, countMatches(PDF_PAGE.matcher(new String(readAll(in), "ISO-8859-1"))));
            } finally {
                in.close();
            }
        } else if (ext.endsWith("x")) {
            ZipFile zip = new ZipFile(file);
            try {
                if (ext.equals("docx")) {
                    Matcher matcher = DOCX_PAGES.matcher(readEntry(zip, "docProps/app.xml"));
                    count = matcher.find() ? Math.max(1, Integer.parseInt(matcher.group(1))) : 1;
                } else if (ext.equals("pptx")) {
                    int slides = 0;
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        if (PPTX_SLIDE.matcher(e.nextElement().getName()).matches()) {
                            slides++;
                        }
                    }
                    count = Math.max(1, slides);
                } else {
                    Matcher matcher = XLSX_SHEET.matcher(readEntry(zip, "xl/workbook.xml"));
                    while (matcher.find()) {
                        sheets.add(matcher.group(1));
                    }
                }
            } finally {
                zip.close();
            }
        } else if (!file.canRead()) {
            throw new IOException("cannot read " + path);
        }
        if (typeOf(path) == TYPE_SHEET) {
            if (sheets.isEmpty()) {
                sheets.add("Sheet1");
            }
            count = sheets.size();
        }
        return count;
    }

    private static int countMatches(Matcher matcher) {
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static String readEntry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (null == entry) {
            return "";
        }
        InputStream in = zip.getInputStream(entry);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public int getApplicationType() {
        return mType;
    }

    // Page numbers given out are 1-based.
    public int getCurrentPageNumber() {
        return mCurrent + 1;
    }

    public int getCurrentSheetNumber() {
        return mCurrent + 1;
    }

    public int getCurrentSlideNumber() {
        return mCurrent + 1;
    }

    public int getPagesCount() {
        return mCount;
    }

    public int getSheetsCount() {
        return mCount;
    }

    public int getSlidesCount() {
        return mCount;
    }

    public Vector<String> getAllSheetName() {
        return mSheetNames;
    }

    /** Every slide is loaded when the file has been opened. */
    public int getLoadSlidesCount() {
        return mCount;
    }

    // Page indexes taken in are 0-based.
    public void showPage(int index) {
        show(index);
    }

    public void showSheet(int index, String path) {
        show(index);
    }

    public void showSlide(int index) {
        show(index);
    }

    public void showPDFPage(int index) {
        show(index);
    }

    public void pageUp() {
        show(mCurrent - 1);
    }

    public void pageDown() {
        show(mCurrent + 1);
    }

    /** Shows the page at the 0-based index; an index out of range is ignored. */
    private void show(int index) {
        if (mDisposed || (index < 0) || (index >= mCount)) {
            return;
        }
        mCurrent = index;
        mPageItem.reset(drawPage(index, 0));
        mPageView.applyItem(mPageItem);
        mPageItem.complete();
        if (mWriteLog) {
            Log.d(TAG, "show page " + (index + 1) + " / " + mCount);
        }
        reportPicture();
        if (null != mUpdateStatusListener) {
            mUpdateStatusListener.changePage();
        }
    }

    /**
     * Tells the picture listener the size the page takes in the view; a bitmap it hands back gets
     * the current page drawn into it and is returned through callBack.
     */
    private void reportPicture() {
        int width = mPageView.getWidth();
        int height = mPageView.getHeight();
        if ((null == mPictureListener) || (0 == mCount) || (0 == width) || (0 == height)) {
            return;
        }
        float scale = Math.min((float) width / pageWidth(), (float) height / pageHeight());
        Bitmap bitmap = mPictureListener.getBitmap((int) (pageWidth() * scale), (int) (pageHeight() * scale));
        if (null != bitmap) {
            new Canvas(bitmap).drawBitmap(drawPage(mCurrent, 0), null,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            mPictureListener.callBack(bitmap);
        }
    }

    private int pageWidth() {
        return mType == TYPE_SLIDE ? 960 : (mType == TYPE_SHEET ? 842 : 595);
    }

    private int pageHeight() {
        return mType == TYPE_SLIDE ? 720 : (mType == TYPE_SHEET ? 595 : 842);
    }

    // Page pictures for thumbnails; called on the loader thread. page is 1-based.
    public Bitmap getSlideThumbnail(int page, int size) {
        return drawPage(page - 1, size);
    }

    public Bitmap getPageToImage(int page) {
        return drawPage(page - 1, 0);
    }

    public Bitmap getPDFPageToImage(int page) {
        return drawPage(page - 1, 0);
    }

    /**
     * Draws the page at the 0-based index: a white page with the file name at the top, the page
     * number (or sheet name) at the bottom and, for a .txt file, its lines. maxSide, when above 0,
     * is the length of the picture's longer side; else the page's own size is used.
     */
    private Bitmap drawPage(int index, int maxSide) {
        if ((index < 0) || (index >= mCount)) {
            return null;
        }
        float scale = maxSide > 0 ? (float) maxSide / Math.max(pageWidth(), pageHeight()) : 1f;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (pageWidth() * scale)),
                Math.max(1, (int) (pageHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText(mFileName, 30, 50, paint);
        String label = (mType == TYPE_SHEET) ? mSheetNames.get(index)
                : ((mType == TYPE_SLIDE ? "Slide " : "Page ") + (index + 1) + " / " + mCount);
        canvas.drawText(label, 30, pageHeight() - 30, paint);
        List<String> lines = mLines;
        if (null != lines) {
            paint.setTextSize(16);
            int end = Math.min(lines.size(), (index + 1) * LINES_PER_PAGE);
            for (int i = index * LINES_PER_PAGE; i < end; i++) {
                canvas.drawText(lines.get(i), 30, 90 + (i % LINES_PER_PAGE) * 18, paint);
            }
        }
        return bitmap;
    }

    public void dispose() {
        mDisposed = true;
        mHandler.removeCallbacksAndMessages(null);
        mPageItem.reset(null);
        mPageView.applyItem(null);
        mContainer.removeView(mPageView);
        mPictureListener = null;
        mUpdateStatusListener = null;
        mTouchEventListener = null;
        mOpenFileFinishListener = null;
    }
}
