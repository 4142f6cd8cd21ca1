package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.BarcodeListAdapter;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;

import java.util.ArrayList;

/**
 * Picks the barcode/QR code of a barcode alarm from the saved codes, and scans new ones (the
 * header's camera button). The adapter keeps the selected row's index in AlarmSettings' turnOffValue;
 * OK (BarcodeSelectClickListener) turns it into the entry.
 */
public class BarcodeSelectActivity extends Activity {
    BarcodeListAdapter adapter;
    ArrayList<String> barcodeList;
    /**
     * Theme index of the buttons, the list rows and the upgrade dialog.
     */
    int themeIndex;
    private ListView listView;
    private TextView emptyText;
    private final View.OnClickListener clickListener = new BarcodeSelectClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeIndex = AppUtils.getThemeIndex(getApplicationContext());
        setContentView(R.layout.activity_barcode_select);
        ViewGroup root = findViewById(R.id.root);
        root.addView(getLayoutInflater().inflate(AppUtils.getButtonLayout(themeIndex), root, false), 0);
        View header = findViewById(R.id.header);
        ((TextView) header.findViewById(R.id.tv_title)).setText(getResources().getStringArray(R.array.turn_off_mode_entries)[4]);
        ImageButton scanButton = header.findViewById(R.id.settingButton);
        scanButton.setImageResource(R.drawable.ico_cam_fill);
        scanButton.setOnClickListener(clickListener);
        findViewById(R.id.btnOk).setOnClickListener(clickListener);
        findViewById(R.id.btnCancel).setOnClickListener(clickListener);

        listView = findViewById(R.id.lvBarcode);
        emptyText = findViewById(R.id.tvNoBarcode);
        barcodeList = AppUtils.loadBarcodeList(getApplicationContext());
        // An alarm being edited holds its entry in the turn-off value; that row starts selected.
        adapter = new BarcodeListAdapter(this, R.layout.row_barcode_list, barcodeList, themeIndex,
                barcodeList.indexOf(AlarmSettings.getInstance().getTurnOffValue()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BarcodeItemClickListener(this));
        setClear(barcodeList.isEmpty());
    }

    /**
     * Shows the "no code yet" text instead of the list while no code is saved.
     */
    public void setClear(boolean clear) {
        listView.setVisibility(clear ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(clear ? View.VISIBLE : View.GONE);
    }

    /**
     * A scanned code is saved as "<code><type marker>" + separator + label (the format AppUtils
     * reads), labelled with its own text, and becomes the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (result.getContents() == null) return;
        String marker = BarcodeFormat.QR_CODE.name().equals(result.getFormatName()) ? "QR-CODE581274" : "BARCODE581274";
        barcodeList.add(result.getContents() + marker + "QQQ92fasd1dQQQ" + result.getContents());
        AppUtils.saveBarcodes(getApplicationContext(), barcodeList);
        adapter.setSelectedPosition(barcodeList.size() - 1);
        setClear(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 3313) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && Manifest.permission.CAMERA.equals(permissions[0])) {
            new IntentIntegrator(this).initiateScan();
        } else {
            Toast.makeText(getApplicationContext(), R.string.request_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Like Cancel: the adapter's Short (0 once the selected code was deleted, else 1).
        BusProvider.getBus().post(adapter.getShortValue());
        super.onBackPressed();
    }
}
