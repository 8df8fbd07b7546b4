// Small replacement for android-wheel's NumericWheelAdapter: the numbers from min to max, optionally
// through a String.format pattern.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Unlike the library, which gives null for out-of-range indexes, this stub has no check.
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
