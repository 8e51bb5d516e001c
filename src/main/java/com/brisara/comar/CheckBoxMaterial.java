package com.brisara.comar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The checkbox of the new door-to-door client form ("codice fiscale estero"), tinted by the app's
 * theme like the other AppCompat widgets.
 */
public class CheckBoxMaterial extends AppCompatCheckBox {

    public CheckBoxMaterial(Context context) {
        super(context);
    }

    public CheckBoxMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
