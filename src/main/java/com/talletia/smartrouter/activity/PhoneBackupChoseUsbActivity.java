package com.talletia.smartrouter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talletia.smartrouter.BusinessAdapter.CPEBusinessAdapterAdapter;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

import java.util.ArrayList;

import lib.zte.router.entity.RouterUsbDeviceList;
import lib.zte.router.entity.RouterUsbPartitionInfo;

/**
 * Picks the router USB partition that the phone backup goes to. Answers the caller with "result" =
 * "label=path" (empty when nothing was picked) and "router_data" = the router's USB list.
 */
public class PhoneBackupChoseUsbActivity extends HomecareActivity {
    private RouterUsbDeviceList usbList;
    private final ArrayList<String> labels = new ArrayList<String>();
    private final ArrayList<String> paths = new ArrayList<String>();

    public PhoneBackupChoseUsbActivity() {
        super(R.string.router_backup_usb_title, PhoneBackupChoseUsbActivity.class, 2);
    }

    /** Rounds to two decimals, e.g. 1.2345 → 1.23. */
    public static float getFloatByTwoDecimal(float value) {
        return Math.round(value * 100f) / 100f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_backup_chose_usb);
        usbList = CPEBusinessAdapterAdapter.getCpeAccessDevice().m_UsbDeviceList;
        String selected = getIntent().getStringExtra("path");
        int checked = -1;
        for (int i = 0; i < usbList.list.size(); i++) {
            for (int j = 0; j < usbList.list.get(i).partitionList.size(); j++) {
                RouterUsbPartitionInfo p = usbList.list.get(i).partitionList.get(j);
                String label = getString(R.string.router_backup_usb_index) + (i + 1);
                if (usbList.size > 1 || usbList.list.get(i).partitionList.size() > 1) {
                    label += "/" + getString(R.string.router_backup_usb_partition_index) + (j + 1);
                }
                float available = p.Available == null ? 0 : Float.valueOf(p.Available) / 1024f / 1024f / 1024f;
                if (p.DiskPath != null && p.DiskPath.equals(selected)) {
                    checked = labels.size();
                }
                labels.add(label + "  " + getFloatByTwoDecimal(available) + "G");
                paths.add(label + "=" + p.DiskPath);
            }
        }
        ListView listView = (ListView) findViewById(R.id.usb_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                answer(paths.get(position));
            }
        });
    }

    private void answer(String result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("router_data", (java.io.Serializable) usbList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        answer("");
    }
}
