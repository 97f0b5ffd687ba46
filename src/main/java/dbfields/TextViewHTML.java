/*
 * A TextView that, at construction, replaces its initial text with that text parsed as HTML, so
 * markup given in a layout attribute is shown styled.
 */
package dbfields;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHTML extends TextView
{
    public TextViewHTML(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }



    public TextViewHTML(Context context)
    {
        super(context);
        init();
    }

    public TextViewHTML(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    // Re-renders the current text as HTML
    private void init(){
        // Only the text present at construction is parsed; later setText calls are shown as given.
        setText(Html.fromHtml(this.getText().toString()));
    }
}
