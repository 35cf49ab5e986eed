/*
 * Builds the home screen and turns taps on its items into activity launches: a layout holding a
 * HomeView is inflated once, cached, and handed back on every later onCreateView. Each tapped
 * item's id is used as a display mode and picks PlayActivity, a photo capture, a live camera
 * preview or MainActivity. Photo capture writes to a path kept in mCapturePhotoPath, saved under
 * "photoPath" across instance state. onActivityResult turns that file into a one-item play list
 * and opens PlayActivity. Live preview sends the projector addresses, chosen by the projection
 * mode, to an external camera activity.
 */
package com.arcsoft.hitachi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.MainActivity;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.HomeView;
import com.arcsoft.hitachi.activity.content.view.MyRelativeLayout;
import com.arcsoft.hitachi.activity.manager.CacheHelper;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;
import com.arcsoft.hrme.mock.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HomeFileFragment extends Fragment {
    /**
     * Set from getActivity() only when the view is first built, then used for every intent, toast
     * check and package query.
     */
    private Activity context;
    /**
     * Cached so repeated onCreateView calls return the same hierarchy and HomeView keeps its
     * state.
     */
    private View layout;
    private static final int CAMERA_REQUEST_CODE = 100;
    private HomeView mHomeView;
    private MyRelativeLayout mMyRelativeLayout;
    /**
     * File the camera app is told to write to; stays null until startCameraCapture runs or saved
     * state restores it.
     */
    private String mCapturePhotoPath = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds views and listeners; later calls reuse the cached layout.
        if (layout == null) {
            context = getActivity();
            layout = context.getLayoutInflater().inflate(R.layout.fragment_homefile, null);
            mMyRelativeLayout = (MyRelativeLayout) layout.findViewById(R.id.home_container);

            HomeView homeView = new HomeView(context);

            homeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item id is the display mode. 4 opens PlayActivity with a fixed
                    // link as text, 5 takes a photo, 7 opens the live preview, and any other
                    // value, e.g. 3, goes to homeClick(3) and MainActivity.
                    int displayMode = (int) parent.getItemIdAtPosition(position);
                    if (displayMode == 4) {
                        Intent intent = new Intent(context, PlayActivity.class);
                        intent.putExtra("MEIDA_TEXT", "http://www.baidu.com");
                        intent.putExtra("DISPLAY_MODE", 4);
                        startActivity(intent);
                    } else if (displayMode == 5) {
                        launchCamera(false);
                    } else if (displayMode == 7) {
                        launchCamera(true);
                    } else {
                        homeClick(displayMode);
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mMyRelativeLayout.addView(homeView, params);
            mHomeView = homeView;

            // Registered only when SystemUtils.isHuaWeiD2() is true; both size and configuration
            // changes re-apply the current configuration to HomeView.
            if (SystemUtils.isHuaWeiD2()) {
                mMyRelativeLayout.setLayoutChangeListener(new MyRelativeLayout.LayoutChangeListener() {
                    @Override
                    public void onSizeChange() {
                        if (mHomeView != null) {
                            mHomeView.handleConfigurationChanged(getResources().getConfiguration());
                        }
                    }

                    @Override
                    public void onConfigChange() {
                        if (mHomeView != null) {
                            mHomeView.handleConfigurationChanged(getResources().getConfiguration());
                        }
                    }
                });
            }
        } else {
            // A view may have only one parent, so the cached layout is detached first; otherwise
            // the container adding it again would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) layout.getParent();

            if (parent != null) {
                parent.removeView(layout);
            }
        }

        // Restores the pending photo path after recreation so the camera result can still find the
        // file.
        if (savedInstanceState != null) {
            mCapturePhotoPath = savedInstanceState.getString("photoPath");
        }

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Both camera launches use CAMERA_REQUEST_CODE; the photo is shown only when a path is set
        // and the file exists.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mCapturePhotoPath != null) {
                File file = new File(mCapturePhotoPath);

                if (file.exists()) {
                    // The play list holds just the new photo, and position 0 selects it before
                    // PlayActivity opens in display mode 1 with the path as text.
                    ArrayList<IXMediaInfo> list = new ArrayList<IXMediaInfo>();
                    PhotoInfo info = new PhotoInfo();
                    info.setPath(file.getPath());
                    info.setName(file.getName());
                    info.setSize(file.length());
                    list.add(info);
                    PlayStatusHelper.getInstance().setMeidaPlayList(list);
                    PlayStatusHelper.getInstance().setCurrentPosition(0);
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtra("DISPLAY_MODE", 1);
                    intent.putExtra("MEIDA_TEXT", info.getPath());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mHomeView is assigned in onCreateView, which runs before onStart, so the configuration
        // is re-applied each time the fragment starts.
        mHomeView.handleConfigurationChanged(getResources().getConfiguration());
    }

    private void homeClick(int diaplayMode){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("DISPLAY_MODE", diaplayMode);
        startActivity(intent);
    }

    private void launchCamera(boolean camerapreview) {
        // Either a back or a front camera is enough; with neither, a toast is shown and nothing
        // launches.
        PackageManager pm = context.getPackageManager();

        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            MainApp.makeToast(R.string.message_no_camera_error);
            return;
        }

        if (camerapreview) {
            startCameraPreview();
            return;
        } else {
            startCameraCapture();
        }
    }

    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is CACHE_EXTERNAL_PATH + "camera/" + millis + ".jpg", e.g. millis 123456 gives
        // "<cache>camera/123456.jpg"; the prefix is joined directly, so it must end with a
        // separator.
        StringBuilder sb = new StringBuilder(CacheHelper.CACHE_EXTERNAL_PATH);
        sb.append("camera/");
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        mCapturePhotoPath = sb.toString();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturePhotoPath)));

        // resolveActivity returns null when no app handles the capture intent, and a toast
        // replaces the ActivityNotFoundException that starting it would throw.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            MainApp.makeToast(R.string.message_no_camera_error);
        }
    }

    private void startCameraPreview() {
        // The permission must be granted and the camera must actually open before the preview
        // activity is started.
        boolean hasCameraPermission = checkCameraPermission(getContext());

        if (!(hasCameraPermission && isCameraCanUse())) {
            MainApp.makeToast(R.string.message_no_camera_error);
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(getActivity().getApplicationContext(),
                "com.arcsoft.mobilecamera.MobileCameraActivity");

        ArrayList<String> ips = new ArrayList<>();

        // projection mode PROJECTION_MODE_DLNA: single projector, otherwise every multicast renderer
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            ips.add(RemotePlayManager.getInstance().getIp());
        } else {
            // Every multicast renderer's IP is sent, in HashMap iteration order, so the list order
            // is not fixed.
            HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();

            while (iterator.hasNext()) {
                String uuid = iterator.next();
                String dmrIP = map.get(uuid);
                ips.add(dmrIP);
            }
        }

        intent.putStringArrayListExtra("prj_ip", ips);
        intent.putExtra("uuid", ConfigInit.getDmcUuid());
        intent.putExtra("screen_index", ConfigInit.getMultiScreenIndex());
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
        // Display mode 5 is saved as soon as the preview is launched, whatever its result.
        ConfigInit.saveDisplayMode(5);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no capture pending the key is left out, so a restore reads null again.
        if (mCapturePhotoPath != null) {
            outState.putString("photoPath", mCapturePhotoPath);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * @Title: isCameraCanUse
     * @Description: 摄像头是否可用
     */
    public boolean isCameraCanUse() {
        // Opens the default camera and releases it at once in finally; any exception from open
        // marks it unusable.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }

        return canUse;
    }

    public static boolean checkCameraPermission(Context context) {
        boolean hasCameraPermission = true;
        PackageManager pm = context.getPackageManager();
        // Asks PackageManager whether this app's package holds the CAMERA permission; any result
        // other than PERMISSION_GRANTED gives false.
        int permission = pm.checkPermission(
                "android.permission.CAMERA",
                context.getPackageName());
        if (permission != PackageManager.PERMISSION_GRANTED) {//没有授权
            hasCameraPermission = false;
        }
        return hasCameraPermission;
    }

}
