/*
 * Array adapter for saved barcode entries. Each row shows a QR or barcode icon, the entry's label,
 * and edit and delete icons, and the row at selectedPosition is highlighted. The selection is
 * mirrored into the AlarmSettings singleton as the turn-off value, both when the adapter is built
 * and on each setSelectedPosition call. The edit and delete icons carry their row position as a
 * tag and share one listener; the dialogs and confirm listeners are held here alongside it.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.CustomDialog;
import droom.sleepIfUCanonh.activity.LabelEditDialog;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.util.ArrayList;

public class BarcodeListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private BarcodeHolder holder = null;
    /**
     * Starts as 1; getShortValue returns it as-is.
     */
    Short shortValue = new Short("1");
    public int selectedPosition;
    /**
     * The same list object given to the super constructor, so getView reads the adapter's own
     * items.
     */
    ArrayList<String> labels;
    CustomDialog customDialog;
    LabelEditDialog labelDialog;
    int index;
    int colorIndex;
    /**
     * Highlight circles for the edit and delete icons, indexed by color index 0 to 6.
     */
    Integer[] circleDrawables = {
            R.drawable.selector_ui_circle_dark_green,
            R.drawable.selector_ui_circle_dark_blue,
            R.drawable.selector_ui_circle_dark_lilac,
            R.drawable.selector_ui_circle_dark_red,
            R.drawable.selector_ui_circle_dark_orange,
            R.drawable.selector_ui_circle_dark_purple,
            R.drawable.selector_ui_circle_dark_yellow};
    /**
     * Created once per adapter and reused for every row.
     */
    View.OnClickListener iconClickListener = new EditDeleteClickListener(this);
    View.OnClickListener deleteConfirmListener = new DeleteConfirmListener(this);
    View.OnClickListener editConfirmListener = new EditConfirmListener(this);
    Context context;

    public BarcodeListAdapter(Context context, int resource, ArrayList<String> objects, int colorIndex, int selectedPosition) {
        super(context, resource, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = objects;
        this.colorIndex = colorIndex;
        this.selectedPosition = selectedPosition;
        // The selected position is stored as text: position 2 is saved as "2".
        AlarmSettings.getInstance().setTurnOffValue(selectedPosition + "");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new BarcodeHolder();
            convertView = inflater.inflate(R.layout.row_barcode_list, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.label = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.ivEdit);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.row = (LinearLayout) convertView.findViewById(R.id.llEntireRow);
            convertView.setTag(holder);
        } else {
            holder = (BarcodeHolder) convertView.getTag();
        }

        // Entries containing this marker get the QR icon; all others get the barcode icon.
        if (labels.get(position).contains("QR-CODE581274")) {
            holder.icon.setImageResource(R.drawable.ic_qrcode);
        } else {
            holder.icon.setImageResource(R.drawable.ic_barcode);
        }

        // Only the label part of the stored entry is shown.
        holder.label.setText(AppUtils.extractLabel(labels.get(position)));
        // The row position travels as the view tag, because every row's icons share the same
        // listener.
        holder.editIcon.setTag(position);
        holder.editIcon.setOnClickListener(iconClickListener);
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(iconClickListener);

        // Colors are set in both branches because a recycled row may have been the highlighted
        // one.
        if (position == selectedPosition) {
            holder.row.setBackgroundResource(AppUtils.getActiveRowBackground(colorIndex));
            holder.icon.setBackgroundResource(AppUtils.getActiveIconBackground(colorIndex));
            holder.label.setTextColor(context.getResources().getColor(R.color.black));
            holder.deleteIcon.setBackgroundResource(circleDrawables[colorIndex]);
            holder.editIcon.setBackgroundResource(circleDrawables[colorIndex]);
        } else {
            holder.row.setBackgroundResource(AppUtils.getInactiveRowBackground(colorIndex));
            holder.icon.setBackgroundResource(AppUtils.getInactiveIconBackground(colorIndex));
            holder.label.setTextColor(context.getResources().getColor(R.color.transparent_gray_79));
            holder.deleteIcon.setBackgroundResource(AppUtils.getInactiveIconBackground(colorIndex));
            holder.editIcon.setBackgroundResource(AppUtils.getInactiveIconBackground(colorIndex));
        }

        return convertView;

    }

    /**
     * Redraws the list, then stores the new position in AlarmSettings: selecting position 3 stores
     * "3".
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
        AlarmSettings.getInstance().setTurnOffValue(selectedPosition + "");
    }

    public Short getShortValue() {
        return shortValue;
    }

    class BarcodeHolder {

        ImageView icon;
        TextView label;
        ImageView editIcon;
        ImageView deleteIcon;
        LinearLayout row;

    }


}
