package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.lib.EmailApi;
import com.seldalia.nativesdk.lib.Json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-mail reward page that emailPage opens: an e-mail field whose submit goes to
 * EmailApi.submitEmail, the answer below it, and a close control. The "mail_info" extra is the
 * appInfo from emailBind; its "orientation_landscape" "yes" asks for landscape.
 */
public class EmailActivity extends Activity {
    private EditText mEmailInput;
    private Button mSubmit;
    private TextView mAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject mailInfo = new JSONObject();
        String extra = getIntent().getStringExtra("mail_info");
        if (!TextUtils.isEmpty(extra)) {
            try {
                mailInfo = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("yes".equals(mailInfo.optString("orientation_landscape"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.email_activity);

        findViewById(R.id.email_close).setOnClickListener(view -> finish());
        mEmailInput = findViewById(R.id.email_input);
        mSubmit = findViewById(R.id.email_submit);
        mAnswer = findViewById(R.id.email_answer);
        // An address already bound is shown and can be sent again.
        String email = mailInfo.optString("email");
        if (!TextUtils.isEmpty(email)) {
            mEmailInput.setText(email);
            ((TextView) findViewById(R.id.email_message)).setText(getString(R.string.email_bound, email));
        }
        mSubmit.setOnClickListener(view -> submit());
    }

    private void submit() {
        String email = mEmailInput.getText().toString().trim();
        // One request at a time: the button comes back with the answer.
        mSubmit.setEnabled(false);
        mAnswer.setText("");
        EmailApi.submitEmail(this, email, (success, json) -> runOnUiThread(() -> {
            mSubmit.setEnabled(true);
            mAnswer.setText(success ? getString(R.string.email_bound, email) : json.optString(Json.MESSAGE_KEY));
        }));
    }
}
