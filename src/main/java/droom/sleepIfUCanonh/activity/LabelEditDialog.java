/*
 * Dialog for editing the label part of a stored entry. It themes its buttons, divider and text
 * field by color index and fills the field with the label extracted from the entry. The caller's
 * OK listener can then read back the rebuilt entry through getLabel().
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

public class LabelEditDialog extends Dialog {

    EditText editText;
    Context context;
    View.OnClickListener okListener;
    String label;
    int colorIndex;
    /**
     * Field border drawables, one per color index 0 to 6; any other index throws when onCreate
     * reads it.
     */
    Integer[] colors = {
            R.drawable.ui_border_green,
            R.drawable.ui_border_blue,
            R.drawable.ui_border_lilac,
            R.drawable.ui_border_red,
            R.drawable.ui_border_orange,
            R.drawable.ui_border_purple,
            R.drawable.ui_border_yellow};
    View.OnClickListener cancelListener = new CancelClickListener(this);

    public LabelEditDialog(Context context, int colorIndex, String label, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.colorIndex = colorIndex;
        this.label = label;
        this.okListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edittext);

        Button btnCancel = findViewById(R.id.btnCancel);
        Button btnOk = findViewById(R.id.btnOk);
        editText = findViewById(R.id.etLabel);
        LinearLayout divider = findViewById(R.id.llDivider);

        btnCancel.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
        btnOk.setBackgroundResource(AppUtils.getButtonBackground(colorIndex));
        divider.setBackgroundResource(AppUtils.getDividerBackground(colorIndex));
        editText.setBackgroundResource(colors[colorIndex]);

        btnCancel.setOnClickListener(cancelListener);
        // OK runs the caller's listener; the dialog itself neither dismisses nor reads the text
        // here.
        btnOk.setOnClickListener(okListener);

        editText.setText(AppUtils.extractLabel(label));

        // Puts the cursor after the existing text, so typing appends to it.
        editText.setSelection(editText.getText().length());
    }

    // The edited text replaces whatever follows the separator in the stored entry
    public String getLabel() {
        // Returns null until onCreate has bound the field. The part before the first separator is
        // kept: an entry made of A, the separator and old, edited to new, becomes A, the separator
        // and new. An entry without a separator gets one appended before the text.
        if (editText != null && editText.getText() != null) {
            if (label.contains("QQQ92fasd1dQQQ")) {
                return label.substring(0, label.indexOf("QQQ92fasd1dQQQ")) + "QQQ92fasd1dQQQ" + editText.getText();
            } else {
                return label + "QQQ92fasd1dQQQ" + editText.getText();
            }
        } else {
            return null;
        }
    }
}
