// Replacement for the colour picker library's on-colour-selected listener: told each colour the
// user taps in the picker view.
package r0;

public interface d_2 {
    void a(int selectedColor);
}
