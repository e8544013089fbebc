package com.zenlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbezo.utils.SPUtils;
import com.daldatia.dialog.YSCommonDialog;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EyeProtectionTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                .setup().get();
    }

    @Test
    public void settingsAreSavedAndTintTheLoginScreen() {
        EyeprotectionActivity e = Robolectric.buildActivity(EyeprotectionActivity.class).setup().get();
        ((SwitchButton) e.findViewById(R.id.sw_open_eye)).toggle(false);
        ((SeekBar) e.findViewById(R.id.seek_bar)).setProgress(80);
        assertEquals(e.getString(R.string.screen_num) + ":80", ((TextView) e.findViewById(R.id.tv_seekbar_num)).getText().toString());
        e.findViewById(R.id.but_ok).performClick();
        assertTrue(e.isFinishing());

        LoginActivity a = openLogin();
        assertEquals(Color.parseColor("#1AFFECB2"), ((ColorDrawable) a.mWindowView.getBackground()).getColor());
        assertEquals(80 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** At 23:00 the login screen reminds; "don't remind" is kept and "Eye protection" opens the settings. */
    @Test
    public void nightReminderOnTheLoginScreen() {
        int offset = (23 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        offset = offset > 12 ? offset - 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
        LoginActivity a = openLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YSCommonDialog && dialog.isShowing());
        assertEquals(a.getString(R.string.login_remind),
                ((TextView) dialog.findViewById(com.daldatia.R.id.ys_dialog_msg)).getText().toString());
        ((CheckBox) dialog.findViewById(com.daldatia.R.id.ys_dialog_check)).setChecked(true);
        dialog.findViewById(com.daldatia.R.id.ys_dialog_sure).performClick();
        assertEquals(EyeprotectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, SPUtils.get(a, "EyeData", "SaveRemind", false));
    }

    @Test
    public void restReminderCoversTheScreenUntilGotIt() {
        LoginActivity a = openLogin();
        ViewGroup content = a.findViewById(android.R.id.content);
        int children = content.getChildCount();
        a.showEyeRemind();
        assertEquals(children + 1, content.getChildCount());
        content.findViewById(R.id.ys_pc_btn1).performClick();
        assertEquals(children, content.getChildCount());
    }
}
