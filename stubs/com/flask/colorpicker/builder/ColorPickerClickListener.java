// Replacement for the colour picker library's positive-button listener: handed the selected colour
// and every colour the picker offered.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
