package com.arcsoft.hitachi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.hitachi.AppHost;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.content.view.SwitchButton;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.projector.ProjectorStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The options screen from the title bar's more button while connected to the projector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OptionsJobTest {

    /**
     * JUnit runs this after every test, failed ones included, so a failing assertion still leaves
     * nothing open for the next test.
     */
    @After
    public void tearDown() {
        RemoteControlJobTest.closeAll();
    }

    /** A tap on a switch as a finger gives it; returns once its slide has ended. */
    private static void tap(SwitchButton button) throws Exception {
        // The state before the touch is what the wait compares against, so a tap that leaves the
        // switch unchanged fails in AppHost.await instead of passing silently.
        boolean was = button.isChecked();
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and point (5, 5), 50 ms apart, so the view sees
        // them as one short press rather than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.await("the switch turned", () -> button.isChecked() != was);
    }

    /**
     * This relies on the row's click showing its dialog at once; otherwise the latest dialog would
     * be an older one.
     */
    private static Dialog openDialog(OptionsActivity options, int row) {
        options.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void layoutPresenterNameAndMediaOptions() throws Exception {
        ProjectorStandIn projector = AppHost.startProjector(RemoteControlJobTest.ADDRESS);
        // another phone has already set the projector to two screens; the connect asks and takes it
        new ModeratorJobTest.Guest(RemoteControlJobTest.ADDRESS).ask("ARC_SET_DISPLAY_MODE;2;guest;");
        AppHost.connectWifi("127.0.0.1");
        AppHost.createServices();
        // The screen is opened through the title bar's more button of a home screen that is
        // already connected.
        OptionsActivity options = RemoteControlJobTest.open(RemoteControlJobTest.startConnected(), R.id.title_more, OptionsActivity.class);
        // The device's uuid is read once and built into the expected ARC_SET_PRESENTER and
        // ARC_DMC_NOTIFY strings below.
        String dmc = ConfigInit.getDmcUuid();
        AppHost.await("the projector's two screens taken", () -> ConfigInit.getMultiScreenMode() == 2);
        assertTrue(projector.arcCommands.contains("ARC_GET_DISPLAY_MODE;"));
        assertTrue(options.findViewById(R.id.button_two).isSelected());

        // screen layout and this device's slot
        options.findViewById(R.id.button_four).performClick();
        // The mode values are codes, not screen counts: four screens store 1, two store 2 and one
        // stores 0, as the clicks below show.
        assertEquals(1, ConfigInit.getMultiScreenMode());
        // The slot is picked while four screens are set, and the third display button stores index
        // 3.
        options.findViewById(R.id.display_button3).performClick();
        assertEquals(3, ConfigInit.getMultiScreenIndex());
        options.findViewById(R.id.button_two).performClick();
        assertEquals(2, ConfigInit.getMultiScreenMode());
        options.findViewById(R.id.button_one).performClick();
        assertEquals(0, ConfigInit.getMultiScreenMode());

        // presenter on and off
        SwitchButton presenter = options.findViewById(R.id.presenter_mode_button);
        assertTrue(presenter.isEnabled());
        tap(presenter);
        // The command carries the device's uuid and 1 for on; turning presenter off sends the same
        // command with 0.
        AppHost.await("presenter on", () -> projector.arcCommands.contains("ARC_SET_PRESENTER;" + dmc + ";1;"));
        assertTrue(ConfigInit.isPresenterMode());
        tap(presenter);
        AppHost.await("presenter off", () -> projector.arcCommands.contains("ARC_SET_PRESENTER;" + dmc + ";0;"));
        assertFalse(ConfigInit.isPresenterMode());

        // this device's name: a blank one is refused, a new one goes to the projector
        Dialog rename = openDialog(options, R.id.changeusername_bar);
        EditText name = rename.findViewById(R.id.changeusername_edit);
        name.setText("");
        rename.findViewById(R.id.changeusername_ok).performClick();
        assertEquals(options.getString(R.string.message_dmc_name_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        name.setText("Front desk");
        rename.findViewById(R.id.changeusername_ok).performClick();
        assertEquals("Front desk", ConfigInit.getDmcName());
        // startsWith is used because the notify command may carry further fields after the name.
        AppHost.await("the new name sent", () -> projector.arcCommands.stream()
                .anyMatch(c -> c.startsWith("ARC_DMC_NOTIFY;" + dmc + ";Front desk;")));

        // slideshow options: an interval under 3 s is refused
        Dialog slideshow = openDialog(options, R.id.options_slideshow);
        // The repeat switch is flipped first, and its state after the tap is what the accepted OK
        // must store.
        tap((SwitchButton) slideshow.findViewById(R.id.slideshow_repeat));
        boolean repeat = ((SwitchButton) slideshow.findViewById(R.id.slideshow_repeat)).isChecked();
        EditText interval = slideshow.findViewById(R.id.slideshow_interval);
        // Two seconds is below the 3 s minimum, so OK only shows the toast and keeps the dialog;
        // 12 is then accepted and closes it.
        interval.setText("2");
        slideshow.findViewById(R.id.btn_ok).performClick();
        assertEquals(options.getString(R.string.options_error_slideshow_interval_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(slideshow.isShowing());
        interval.setText("12");
        slideshow.findViewById(R.id.btn_ok).performClick();
        assertFalse(slideshow.isShowing());
        assertEquals(12, ConfigInit.getSlideshowInterval());
        assertEquals(repeat, ConfigInit.getSlideshowRepeat());
        // Reopening the dialog shows the stored 12, so the saved value round-trips into the field.
        assertEquals("12", ((EditText) openDialog(options, R.id.options_slideshow).findViewById(R.id.slideshow_interval)).getText().toString());

        // The video dialog follows the same pattern: flip the switch, confirm, and the stored
        // setting equals the switch.
        Dialog video = openDialog(options, R.id.options_video);
        SwitchButton videoRepeat = video.findViewById(R.id.repeat);
        tap(videoRepeat);
        video.findViewById(R.id.btn_ok).performClick();
        assertEquals(videoRepeat.isChecked(), ConfigInit.getVideoRepeat());

        Dialog music = openDialog(options, R.id.options_music);
        SwitchButton shuffle = music.findViewById(R.id.shuffle);
        tap(shuffle);
        music.findViewById(R.id.btn_ok).performClick();
        assertEquals(shuffle.isChecked(), ConfigInit.getMusicShuffle());
        // A freshly opened music dialog shows the stored shuffle value, not a default.
        assertEquals(shuffle.isChecked(), ((SwitchButton) openDialog(options, R.id.options_music).findViewById(R.id.shuffle)).isChecked());
    }
}
