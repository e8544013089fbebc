package com.daldatia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.daldatia.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the room's password and the role to enter as. Its answer is {"password": ..., "userrole": ...}, the role
 * being 0 teacher, 1 assistant, 2 student or 4 patrol.
 */
public class YSInputPwdDialog extends YSDialog {
    private final EditText mPassword;
    private final RadioGroup mRoles;

    public YSInputPwdDialog(Context context) {
        super(context);
        mPassword = findViewById(R.id.ys_dialog_pwd);
        mRoles = findViewById(R.id.ys_dialog_roles);
        mPassword.setVisibility(View.VISIBLE);
        mRoles.setVisibility(View.VISIBLE);
        setMessage(context.getString(R.string.ys_input_pwd_role));
    }

    /** 3: the password only; 5: the role only (a room without password). */
    public void setViewState(int state) {
        if (state == 3) {
            mRoles.setVisibility(View.GONE);
            setMessage(getContext().getString(R.string.ys_input_pwd));
        } else if (state == 5) {
            mPassword.setVisibility(View.GONE);
            setMessage(getContext().getString(R.string.ys_input_role));
        }
    }

    @Override
    protected String getResponse() {
        JSONObject json = new JSONObject();
        try {
            json.put("password", mPassword.getText().toString().trim());
            json.put("userrole", findViewById(mRoles.getCheckedRadioButtonId()).getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
