/*
 * Checks that eye-protection settings saved in EyeprotectionActivity tint and brighten
 * LoginActivity and come back on reopening, that the login screen shows a reminder at local 23:00,
 * and that a rest reminder covers the class screen. The night test shifts the default time zone to
 * make local time 23:00, and the rest test advances the main looper by 30 minutes, so each test
 * restores the zone and closes any Classroom afterwards.
 */
package com.zenlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbezo.utils.SPUtils;
import com.daldatia.dialog.YSCommonDialog;
import com.daldatia.ui.Classroom;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectionTest {
    /**
     * Captured when the test instance is created, before any test changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Classroom room;

    @After
    public void restoreZone() throws Exception {
        TimeZone.setDefault(zone);
        if (room != null) {
            room.close();
        }
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                .setup().get();
    }

    /** Saved settings tint the login screen and are shown again when the settings are reopened. */
    @Test
    public void settingsAreSavedAndTintTheLoginScreen() {
        // Slider progress 255 is shown as the screen_num label followed by ":255".
        EyeprotectionActivity e = Robolectric.buildActivity(EyeprotectionActivity.class).setup().get();
        ((SwitchButton) e.findViewById(R.id.sw_open_eye)).toggle(false);
        ((SeekBar) e.findViewById(R.id.seek_bar)).setProgress(255);
        assertEquals(e.getString(R.string.screen_num) + ":255", ((TextView) e.findViewById(R.id.tv_seekbar_num)).getText().toString());
        // Opens the time choice and picks list position 1, which the reopened screen later shows
        // as eye_time_60.
        e.findViewById(R.id.sp_selected_time).performClick();
        ((ListView) Classroom.popup()).performItemClick(null, 1, 1);
        e.findViewById(R.id.but_ok).performClick();
        assertTrue(e.isFinishing());

        LoginActivity a = openLogin();
        // After saving with progress 255, the login window gets the tint #1AFFECB2 and brightness
        // 1f.
        assertEquals(Color.parseColor("#1AFFECB2"), ((ColorDrawable) a.mWindowView.getBackground()).getColor());
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        e = Robolectric.buildActivity(EyeprotectionActivity.class).setup().get();
        assertEquals(e.getString(R.string.eye_time_60), ((TextView) e.findViewById(R.id.sp_selected_time)).getText().toString());
    }

    /** At 23:00 the login screen reminds; "don't remind" is kept and "Eye protection" opens the settings. */
    @Test
    public void nightReminderOnTheLoginScreen() {
        // Offset in hours to make local time 23:00, folded into -11..12; for example at 05 UTC it
        // is (23-5+24)%24 = 18, then -6, giving Etc/GMT+6, which is UTC-6, so local time is 23:00.
        // Etc/GMT names invert the sign, hence the minus for positive offsets.
        int offset = (23 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        offset = offset > 12 ? offset - 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
        LoginActivity a = openLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YSCommonDialog && dialog.isShowing());
        assertEquals(a.getString(R.string.login_remind),
                ((TextView) dialog.findViewById(com.daldatia.R.id.ys_dialog_msg)).getText().toString());
        ((CheckBox) dialog.findViewById(com.daldatia.R.id.ys_dialog_check)).setChecked(true);
        // Confirming with the box checked saves SaveRemind as true and starts
        // EyeprotectionActivity.
        dialog.findViewById(com.daldatia.R.id.ys_dialog_sure).performClick();
        assertEquals(EyeprotectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, SPUtils.get(a, "EyeData", "SaveRemind", false));
    }

    /** In a room with the rest reminder on, the login screen's timer covers the class screen after 30 minutes until "Got it". */
    @Test
    public void restReminderCoversTheClassScreenUntilGotIt() throws Exception {
        room = new Classroom();
        Activity a = room.enter("1001", "Ann", "2", null);
        ViewGroup content = a.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // After 30 minutes the reminder adds one view over the room's content, and its button
        // removes it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(children + 1, content.getChildCount());
        content.findViewById(R.id.ys_pc_btn1).performClick();
        assertEquals(children, content.getChildCount());
    }
}
