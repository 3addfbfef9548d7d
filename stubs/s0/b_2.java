// Replacement for the colour picker library's dialog builder: an AlertDialog with the title and a
// colour picker view (r0.c_2); its positive button hands the selected colour to its listener.
package s0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import r0.c_2;
import r0.d_2;

public class b_2 {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor;
    private c_2.c_3 type = c_2.c_3.CIRCLE;
    private int density = 8;
    private d_2 listener;
    private String positiveText;
    private a_2 positiveListener;

    private b_2(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static b_2 n(Context context) {
        return new b_2(context);
    }

    public b_2 l(String title) {
        builder.setTitle(title);
        return this;
    }

    public b_2 g(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public b_2 m(c_2.c_3 type) {
        this.type = type;
        return this;
    }

    public b_2 c(int density) {
        this.density = density;
        return this;
    }

    public b_2 j(d_2 listener) {
        this.listener = listener;
        return this;
    }

    public b_2 k(String text, a_2 listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b_2 i(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog b() {
        final c_2 picker = new c_2(context, initialColor, type, density, listener);
        builder.setView(picker);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveListener.a(dialog, picker.getSelectedColor(), picker.getAllColors());
            }
        });
        return builder.create();
    }
}
