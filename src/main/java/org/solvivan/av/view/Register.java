/*
 * Screen for entering an activation key, with the stored expiry date shown below it. Tapping OK
 * stores the trimmed key in enteredCode and starts a RegisterThread holding a progress dialog.
 * registerDevice sends a six-element JSON array of device id, the number 1, account, key, mode and
 * country id; the bytes go through CryptoUtil.xorCipher and are posted to register.php under
 * ErrorLog.baseUrl. The reply is decoded and must be a two-element JSON array of position and time
 * in seconds. showAlertError shows a dialog that can only be closed through its accept button.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringWriter;

import org.json.simple.JSONArray;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.util.AvUtils;

public class Register extends Activity implements View.OnClickListener {


    private EditText keyInput;
    org.solvivan.antivirus.ScanDatabase prefs;
    Context context;
    Handler handler = new Handler();
    TextView expireDateView;
    String enteredCode = "";
    String appName = "";
    org.solvivan.antivirus.ListEntry result = null;


    Runnable checkTask = new RegisterResultTask(Register.this);

    /**
     * Returns null only when the JSON can't be written; every other returned entry has view
     * SUCCSESSFUL or CONNECTION_ERROR, since STARTING is overwritten on every other path.
     */
    public static org.solvivan.antivirus.ListEntry registerDevice(Context context, String activationKey, int mode, int countryId) {

        org.solvivan.antivirus.ListEntry entry = new org.solvivan.antivirus.ListEntry();

        entry.view = RegisterStatus.STARTING;

        String deviceId = "";

        try {
            deviceId = org.solvivan.av.util.AvUtils.getDeviceId(context);


            String googleAccount = org.solvivan.av.util.AvUtils.getGoogleAccount(context);


            // The elements are identified only by their position in the array, so their order must
            // stay as written.
            JSONArray array = new JSONArray();
            array.add(deviceId);
            array.add(1);
            array.add(googleAccount);
            array.add(activationKey);
            array.add(mode);
            array.add(countryId);
            StringWriter sw = new StringWriter();
            try {
                array.writeJSONString(sw);
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
            String jsonString = sw.toString();

            byte[] data = jsonString.getBytes();

            data = org.solvivan.antivirus.CryptoUtil.xorCipher(data);

            byte[] result = AvUtils.postGzipData(org.solvivan.antivirus.ErrorLog.baseUrl + "/register.php", data);
            // A null or empty reply is treated as a connection error.
            if (result == null || result.length == 0) {
                entry.view = RegisterStatus.CONNECTION_ERROR;
            } else {
                String response = org.solvivan.antivirus.CryptoUtil.decodeToString(result);
                org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
                Object parsedResult = null;
                try {
                    parsedResult = parser.parse(response);
                } catch (org.json.simple.parser.ParseException e) {
                    org.solvivan.antivirus.ErrorLog.logError();
                    entry.view = RegisterStatus.CONNECTION_ERROR;
                    return entry;
                }


                if (parsedResult != null) {
                    // A reply that parses to something other than an array throws here and is
                    // caught below as a connection error.
                    JSONArray resultArray = (JSONArray) parsedResult;
                    if (resultArray.size() == 2) {
                        // Missing fields default to "0" and "", and an empty date makes the parse
                        // below fail.
                        String pos = "0";
                        if (resultArray.get(0) != null)
                            pos = resultArray.get(0).toString();

                        String date = "";
                        if (resultArray.get(1) != null)
                            date = resultArray.get(1).toString();

                        try {
                            // Seconds become milliseconds: a reply of ["7","1500"] gives timestamp
                            // 1500000 and position 7; if the date fails to parse, position is not
                            // set either.
                            entry.timestamp = Long.valueOf(date) * 1000L;
                            entry.position = Integer.parseInt(pos);
                        } catch (Exception ex) {
                            org.solvivan.antivirus.ErrorLog.logError();

                        }

                        // SUCCSESSFUL is set even when the two numbers could not be parsed.
                        entry.view = RegisterStatus.SUCCSESSFUL;


                    } else
                        entry.view = RegisterStatus.CONNECTION_ERROR;


                } else
                    entry.view = RegisterStatus.CONNECTION_ERROR;

            }
        } catch (Exception ex) {
            org.solvivan.antivirus.ErrorLog.logError();
            entry.view = RegisterStatus.CONNECTION_ERROR;
        }

        return entry;
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnOK:

                // The key is stored in enteredCode before the thread starts.
                enteredCode = keyInput.getText().toString().trim();

                final ProgressDialog proggress = ProgressDialog.show(this, getString(R.string.working), getString(R.string.please_wait), true);

                RegisterThread regThd = new RegisterThread(Register.this, proggress);
                regThd.start();

                return;
        }
    }

    void showAlertError(String mess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
        // Not cancelable, so the dialog closes only through the accept button.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.attention));
        builder.setMessage(mess);
        builder.setPositiveButton(R.string.accept,
                new RegisterDialogClickListener(Register.this));

        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2);
        View b = findViewById(R.id.bnOK);
        b.setOnClickListener(this);
        keyInput = (EditText) findViewById(R.id.editText1);

        keyInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        expireDateView = (TextView) findViewById(R.id.expire_date);

        keyInput.setFocusableInTouchMode(true);

        prefs = new ScanDatabase(this);
        context = this;
        appName = getString(R.string.app_name_pro);

        // The stored value is used as milliseconds and shown as day.month.year.
        long ts = prefs.getAppInfoLong("expire_date");
        CharSequence cs = DateFormat.format("dd.MM.yyyy ", ts);


        expireDateView.setText(getString(R.string.expire_date) + " " + cs.toString());

    }


}
