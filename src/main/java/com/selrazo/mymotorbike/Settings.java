/*
 * Shows and changes the units in the shared "names" preferences: distance, volume and a free-text
 * currency symbol. Saved values, or the defaults km., L and $, are read first and the matching
 * radio buttons are checked. A radio change is written at once. The currency text is written only
 * when the save button, which appears after the text is edited, is tapped.
 */
package com.selrazo.mymotorbike;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Settings extends AppCompatActivity {
    private SharedPreferences names;
    private SharedPreferences.Editor editor;
    /**
     * Values as loaded when the screen opened; the listeners write changes to the preferences, not
     * to these fields.
     */
    private String money,volume,distance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        names = getSharedPreferences("names", MODE_PRIVATE);
        editor = names.edit();
        // The defaults are the same strings the listeners write, so the equality checks below
        // match both saved and default values.
        distance = names.getString("distance_unit","km.");
        volume = names.getString("volume_unit","L");
        money = names.getString("money_unit","$");
        RadioGroup setUnit = (RadioGroup)findViewById(R.id.radioGroup1);
        RadioGroup setvol = (RadioGroup)findViewById(R.id.radioGroup2);
        RadioButton km = (RadioButton)findViewById(R.id.radioButton2);
        RadioButton mil = (RadioButton)findViewById(R.id.radioButton3);
        RadioButton lit = (RadioButton)findViewById(R.id.radioButton5);
        RadioButton gal = (RadioButton)findViewById(R.id.radioButton4);
        final EditText setCurr = (EditText)findViewById(R.id.editText18);
        final Button saver = (Button)findViewById(R.id.button3);
        setCurr.setText(money);
//        ***Initially check the units that were saved before********
        if (distance.equals("km.")){
            km.setChecked(true);
        } else if (distance.equals("mi.")){
            mil.setChecked(true);
        }
        if (volume.equals("L")){
            lit.setChecked(true);
        } else if (volume.equals("gal.")){
            gal.setChecked(true);
        }
        // The listeners are attached after the initial checks, so setting the saved state does not
        // trigger a write.
        setUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioButton2){
                    editor.putString("distance_unit","km.");
                } if (i == R.id.radioButton3){
                    editor.putString("distance_unit","mi.");
                }
                // apply saves in the background without blocking the UI thread.
                editor.apply();
            }
        });
        setvol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioButton5){
                    editor.putString("volume_unit","L");
                }
                if (i == R.id.radioButton4){
                    editor.putString("volume_unit","gal.");
                }
                editor.apply();
            }
        });
        saver.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The text is stored exactly as typed, including when it is empty.
                editor.putString("money_unit",setCurr.getText().toString());
                editor.apply();
                // The button stays hidden until the next edit makes it visible again.
                saver.setVisibility(View.GONE);
            }
        });
        // Added after setText(money), so filling in the saved value does not show the save button.
        setCurr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the text shows the button, even a change back to the saved value.
                saver.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    public void mailme(View view){
        // ACTION_VIEW with a mailto URI opens an email app with the address and subject already
        // filled in.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:developer@mail.example?subject=My Motors is the best");
        intent.setData(data);
        startActivity(intent);
    }
}
