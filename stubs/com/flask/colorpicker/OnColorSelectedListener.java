// Replacement for the colour picker library's on-colour-selected listener: told each colour the
// user taps in the picker view.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
