/*
 * A plain Button that carries two public string fields, uid1 and uid2, for callers to set and
 * read; the button's own code never touches them.
 */
package kz.obrirex.locust;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button{
    public String uid1,uid2;
    MyButton(Context context) {
        super(context);
    }
    MyButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
