// Small replacement for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters): makes
// a centred TextView for each item of a WheelView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private int textSize = 24;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text size in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Pixels here; the library calls setTextSize(size), which Android reads as scaled pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(getItemText(index));
        return view;
    }
}
