package dbfields;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    private int max;
    private int min;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Checks the text the edit would leave: dest with [dstart, dend) replaced by the
            // inserted text. Returning null accepts the edit and "" rejects it. Text that is not
            // numeric, such as an empty result or "-", is always rejected.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            if (isInRange(this.min, this.max, Integer.parseInt(result))) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        return "";
    }

    // The bounds may be given in either order.
    private boolean isInRange(int bound1, int bound2, int value) {
        // When the bounds are equal, only that exact value is accepted.
        if (bound2 > bound1) {
            if (value < bound1 || value > bound2) {
                return false;
            }
            return true;
        } else if (value < bound2 || value > bound1) {
            return false;
        } else {
            return true;
        }
    }
}
