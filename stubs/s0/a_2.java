// Replacement for the colour picker library's positive-button listener: handed the selected colour
// and every colour the picker offered.
package s0;

import android.content.DialogInterface;

public interface a_2 {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
