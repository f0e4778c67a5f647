/*
 * Stand-in for the Places SDK picker screen, not the real library: the user types a place's name,
 * latitude and longitude; OK returns RESULT_OK with the place. Back returns RESULT_CANCELED.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Builds its form in code, and OK checks the fields and returns the typed place in the extras that
 * PlaceAutocomplete.getPlace reads. The Places SDK picker instead searches place predictions and
 * can finish with RESULT_ERROR and a Status; this one offers no suggestions and never returns
 * RESULT_ERROR.
 */
public class PlaceAutocompleteActivity extends Activity {
    private EditText nameField, latField, lngField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Find a place");
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        nameField = addField(form, "Place name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latField = addField(form, "Latitude", number);
        lngField = addField(form, "Longitude", number);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> onOk());
        form.addView(ok);
        setContentView(form);
    }

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** A blank name or a coordinate that is not a number in range is marked on its field and the screen stays. */
    private void onOk() {
        String name = nameField.getText().toString().trim();
        Double lat = readCoordinate(latField, 90);
        Double lng = readCoordinate(lngField, 180);
        if (name.isEmpty()) {
            nameField.setError("Enter a name");
        }
        if (name.isEmpty() || lat == null || lng == null) {
            return;
        }
        Intent result = new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                .putExtra(PlaceAutocomplete.EXTRA_LAT, lat)
                .putExtra(PlaceAutocomplete.EXTRA_LNG, lng);
        setResult(RESULT_OK, result);
        finish();
    }

    private Double readCoordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
