/*
 * Replacement for PromptDialog of the ColorDialog library, which no registry here serves: a dialog
 * built in code with a title on a head coloured by the dialog's type, a text and one button.
 */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a dialog in code with no window title: a stack of a title, a text and one button.
 * setDialogType picks the title's colour from TYPE_COLORS, so only types 0 to 3 work, and show()
 * can grow the layout from 80% over 200 ms.
 */
public class PromptDialog extends Dialog {

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    /** Head colours, by dialog type. */
    private static final int[] TYPE_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFF44336, 0xFFFF9800};

    private final LinearLayout layout;
    private final TextView title;
    private final TextView text;
    private final Button positive;
    private boolean animate;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        text = new TextView(context);
        positive = new Button(context);
        layout.addView(title);
        layout.addView(text);
        layout.addView(positive);
        setContentView(layout);
    }

    public PromptDialog setDialogType(int type) {
        title.setBackgroundColor(TYPE_COLORS[type]);
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        animate = enable;
        return this;
    }

    public PromptDialog setTitleText(CharSequence title) {
        this.title.setText(title);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        this.text.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence word, OnPositiveListener listener) {
        positive.setText(word);
        positive.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    @Override
    public void show() {
        super.show();
        if (animate) {
            ScaleAnimation grow = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(200);
            layout.startAnimation(grow);
        }
    }
}
