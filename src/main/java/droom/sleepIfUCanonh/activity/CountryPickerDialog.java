/*
 * Shows a themed single-choice list of countries and tracks the chosen code. The theme index picks
 * one dialog layout and one row layout from two parallel tables. The row whose code equals the
 * passed-in code starts checked. Taps on rows and on the OK and Cancel buttons go to two listeners
 * that hold this dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.OptionAdapter;
import droom.sleepIfUCanonh.utils.AppUtils;

public class CountryPickerDialog extends Dialog {
   Context context;

   /**
    * names and codes are parallel: row i shows names[i] and stands for codes[i], so both arrays
    * need the same length and order.
    */
   String[] names;
   String[] codes;
   String selectedCode;

   ListView listView;
   OptionAdapter adapter;

   /**
    * These are indexed by AppUtils.getThemeIndex, so the index must be 0 to 6, and rowLayouts must
    * list the same colors in the same order.
    */
   Integer[] dialogLayouts = {
         R.layout.set_alarm_custom_dialog_green,
         R.layout.set_alarm_custom_dialog_blue,
         R.layout.set_alarm_custom_dialog_lilac,
         R.layout.set_alarm_custom_dialog_red,
         R.layout.set_alarm_custom_dialog_orange,
         R.layout.set_alarm_custom_dialog_purple,
         R.layout.set_alarm_custom_dialog_yellow,
   };

   Integer[] rowLayouts = {
         R.layout.row_radiobutton_list_green,
         R.layout.row_radiobutton_list_blue,
         R.layout.row_radiobutton_list_lilac,
         R.layout.row_radiobutton_list_red,
         R.layout.row_radiobutton_list_orange,
         R.layout.row_radiobutton_list_purple,
         R.layout.row_radiobutton_list_yellow,
   };

   /**
    * These are built during field initialization, before the constructor body fills names, codes
    * and selectedCode.
    */
   AdapterView.OnItemClickListener itemClickListener = new LanguageItemClickListener(this);
   View.OnClickListener buttonClickListener = new LanguageDialogClickListener(this);

   public CountryPickerDialog(Context context, String[] names, String[] codes, String currentCode) {
      super(context);
      this.context = context;
      this.names = names;
      this.codes = codes;
      this.selectedCode = currentCode;
   }

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      int colorIndex = AppUtils.getThemeIndex(context);
      setContentView(dialogLayouts[colorIndex]);
      TextView dialogTitle = findViewById(R.id.dialogTitle);
      dialogTitle.setText(R.string.select_country);

      listView = findViewById(android.R.id.list);
      // The initial check mark comes from findSelectedIndex, so codes must be set before onCreate.
      // selectedCode follows the checked row, so OK without a tap saves the row shown checked.
      int selectedIndex = findSelectedIndex();
      // An empty codes array makes this throw. With codes us and kr and current code kr, the index
      // is 1; an unknown code gives 0, so selectedCode becomes us.
      selectedCode = codes[selectedIndex];
      adapter = new OptionAdapter(getContext(), rowLayouts[colorIndex], names, selectedIndex, OptionAdapter.TYPE_NONE, colorIndex);
      listView.setOnItemClickListener(itemClickListener);
      listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
      listView.setAdapter(adapter);
      listView.setBackgroundColor(context.getResources().getColor(R.color.offwhite));

      Button okButton = findViewById(R.id.dialogOk);
      okButton.setOnClickListener(buttonClickListener);
      Button cancelButton = findViewById(R.id.dialogCancel);
      cancelButton.setOnClickListener(buttonClickListener);
   }

   /**
    * A linear scan where the first match wins, so duplicate codes resolve to the earliest row; no
    * match, including a null selectedCode, returns 0.
    */
   private int findSelectedIndex() {
      int index = 0;
      int count = 0;
      for (String code : codes) {
         if (code.equals(selectedCode)) {
            index = count;
            break;
         }
         count++;
      }
      return index;
   }

}
