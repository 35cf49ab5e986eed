/*
 * Settings screen fragment that builds its view once, shows the app version, and opens a dialog
 * for each tapped setting row. The two clear rows ask for confirmation and then call WebManager to
 * clear history or data. The five sort rows open single-choice dialogs that read the stored choice
 * from ConfigInit, track taps in the shared field mSingleChoiceTmp, and write it back only when OK
 * is pressed. Because one field serves every sort dialog, each dialog reseeds it from its own
 * stored value before showing.
 */
package com.arcsoft.hitachi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.dialog.CommonSingleChoiseDialog;
import com.arcsoft.hitachi.activity.manager.WebManager;
import com.arcsoft.hitachi.liveviewer.R;

public class SetupFragment extends Fragment implements View.OnClickListener {
    /**
     * Activity captured on first inflation; used to build dialogs and to reach the application
     * context.
     */
    private Activity context;
    /**
     * Cached root view, kept across onCreateView calls so the same inflated view is returned
     * whenever the fragment view is recreated.
     */
    private View layout;
    private TextView clearHistory, clearCookie, discovery, profile, document, video, music, version;
    /**
     * Pending choice of whichever sort dialog is open; it is -1 until a dialog first opens and is
     * overwritten from ConfigInit each time one opens.
     */
    private int mSingleChoiceTmp = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; the fragment machinery
        // attaches the returned view.
        if(layout == null){
            context = getActivity();
            layout = context.getLayoutInflater().inflate(R.layout.fragment_setup, null);
        } else {
            // A reused view may still belong to the old container, and Android refuses to add a
            // view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        // Runs on every call, including reuse; it looks up the same views and sets the same
        // listener again, so repeating it changes nothing.
        initUI();
        return layout;
    }

    /**
     * Binds the seven setting rows to this fragment's onClick and fills in the version label.
     */
    void initUI() {
        clearHistory = (TextView) layout.findViewById(R.id.clear_history);
        clearCookie = (TextView) layout.findViewById(R.id.clear_cookies_data);
        discovery = (TextView) layout.findViewById(R.id.discovery);
        profile = (TextView) layout.findViewById(R.id.profile);
        document = (TextView) layout.findViewById(R.id.document);
        video = (TextView) layout.findViewById(R.id.video);
        music = (TextView) layout.findViewById(R.id.music);
        clearHistory.setOnClickListener(this);
        clearCookie.setOnClickListener(this);
        discovery.setOnClickListener(this);
        profile.setOnClickListener(this);
        document.setOnClickListener(this);
        video.setOnClickListener(this);
        music.setOnClickListener(this);

        version = (TextView) layout.findViewById(R.id.version);
        // Flags of 0 ask only for basic package data; if the lookup throws, info stays null and
        // the label keeps its layout text.
        PackageInfo info = null;
        try {
            info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Both checks guard the label: the layout may lack a version view, and the lookup may have
        // failed.
        if(version != null) {
            if(info!=null) {
                version.setText(info.versionName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.clear_history:
                final CommonAlertDialog history = new CommonAlertDialog(context);
                history.setTitle(R.string.setting_clearhistory);
                history.setMessage(R.string.setting_dialog_clearhistory);
                history.setPositiveButton(R.string.options_clear_button);
                // The negative button gets no action of its own here; only the positive button
                // clears anything.
                history.setNegativeButtonListener(null);
                history.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // Passes the application context rather than the activity to the clear
                        // call.
                        WebManager.clearHistory(context.getApplicationContext());
                    }
                });
                history.show();
                break;

            case R.id.clear_cookies_data:
                final CommonAlertDialog data = new CommonAlertDialog(context);
                data.setTitle(R.string.setting_clearcookie);
                data.setMessage(R.string.setting_dialog_clearcookie);
                data.setPositiveButton(R.string.options_clear_button);
                data.setNegativeButtonListener(null);
                data.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // Same confirmation pattern as history, but clears stored data through
                        // WebManager.clearData.
                        WebManager.clearData(context.getApplicationContext());
                    }
                });
                data.show();
                break;

            // The braces scope a local named discovery, which shadows the field of the same name
            // inside this case.
            case R.id.discovery: {
                final CommonSingleChoiseDialog discovery = new CommonSingleChoiseDialog(context);
                // Seeding before setSingleChoiceItems preselects the stored value: if the getter
                // returns 2, the third item starts checked. Tapping item 0 sets the temp to 0, OK
                // saves 0, and Cancel saves nothing, leaving a stale temp that the next dialog
                // reseeds.
                mSingleChoiceTmp = ConfigInit.getSortDiscovery();
                discovery.setTitle(R.string.settings_sort_discovery);
                discovery.setSingleChoiceItems(R.array.settings_sort_discovery_items,
                                        mSingleChoiceTmp,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which is the zero-based index of the tapped item
                                                // in the string array.
                                                mSingleChoiceTmp = which;
                                            }
                                        });
                discovery.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves whatever the temp holds when OK is pressed; with no taps that is
                        // the seeded stored value, so the setting is rewritten unchanged.
                        ConfigInit.setSortDiscovery(mSingleChoiceTmp);
                    }
                });
                // Empty listener: cancelling only closes the dialog and skips the save.
                discovery.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                discovery.show();
            }
            break;

            case R.id.profile: {
                // Seeded before the dialog is built rather than after, which works the same
                // because the temp is first read at setSingleChoiceItems.
                mSingleChoiceTmp = ConfigInit.getSortProfile();
                final CommonSingleChoiseDialog profile = new CommonSingleChoiseDialog(context);
                profile.setTitle(R.string.settings_sort_profile);
                profile.setSingleChoiceItems(R.array.settings_sort_profile_items,
                        mSingleChoiceTmp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSingleChoiceTmp = which;
                            }
                        });
                profile.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the profile sort choice back to ConfigInit only on OK.
                        ConfigInit.setSortProfile(mSingleChoiceTmp);
                    }
                });
                profile.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                profile.show();
            }
            break;

            case R.id.document: {
                // Same seed, track, and save-on-OK cycle as the other sort rows, using the
                // document sort getter and setter.
                mSingleChoiceTmp = ConfigInit.getSortDoc();
                final CommonSingleChoiseDialog document = new CommonSingleChoiseDialog(context);
                document.setTitle(R.string.settings_sort_document);
                document.setSingleChoiceItems(R.array.settings_sort_document_items,
                        mSingleChoiceTmp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSingleChoiceTmp = which;
                            }
                        });
                document.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Persists the document choice; the temp is shared, so only the most
                        // recently opened dialog's value is saved.
                        ConfigInit.setSortDoc(mSingleChoiceTmp);
                    }
                });
                document.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                document.show();
            }
            break;

            case R.id.video: {
                // Video sort row, same pattern with its own item array and ConfigInit pair.
                mSingleChoiceTmp = ConfigInit.getSortVideo();
                final CommonSingleChoiseDialog video = new CommonSingleChoiseDialog(context);
                video.setTitle(R.string.settings_sort_video);
                video.setSingleChoiceItems(R.array.settings_sort_video_items,
                        mSingleChoiceTmp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSingleChoiceTmp = which;
                            }
                        });
                video.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the video choice on OK; Cancel below leaves the stored value
                        // untouched.
                        ConfigInit.setSortVideo(mSingleChoiceTmp);
                    }
                });
                video.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                video.show();
            }
            break;

            case R.id.music: {
                // Music sort row, the last of the five dialogs that share the temp field.
                mSingleChoiceTmp = ConfigInit.getSortMusic();
                final CommonSingleChoiseDialog music = new CommonSingleChoiseDialog(context);
                music.setTitle(R.string.settings_sort_music);
                music.setSingleChoiceItems(R.array.settings_sort_music_items,
                        mSingleChoiceTmp,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSingleChoiceTmp = which;
                            }
                        });
                music.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Persists the music choice from the temp at the moment OK is pressed.
                        ConfigInit.setSortMusic(mSingleChoiceTmp);
                    }
                });
                music.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                music.show();
            }
            // Ends the music case; no default case exists, so unmatched ids are ignored.
            break;
        }
    }

}
