/*
 * Replacement for ColorDialog of the ColorDialog library, which no registry here serves: a dialog
 * built in code with an image on a coloured head, a title, a text and two buttons.
 */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a dialog in code with no window title: a vertical stack of a fixed-colour image, a title,
 * a text and two buttons. The setters each fill one view, and each button's click passes this
 * dialog to its listener.
 */
public class ColorDialog extends Dialog {

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }

    private final ImageView image;
    private final TextView title;
    private final TextView text;
    private final Button positive;
    private final Button negative;

    public ColorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(context);
        image.setBackgroundColor(0xFF3F51B5);
        title = new TextView(context);
        text = new TextView(context);
        positive = new Button(context);
        negative = new Button(context);
        layout.addView(image);
        layout.addView(title);
        layout.addView(text);
        layout.addView(positive);
        layout.addView(negative);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setContentText(CharSequence text) {
        this.text.setText(text);
    }

    public void setContentImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public ColorDialog setPositiveListener(CharSequence word, OnPositiveListener listener) {
        positive.setText(word);
        positive.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence word, OnNegativeListener listener) {
        negative.setText(word);
        negative.setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}
