/*
 * Keeps a list of modules that starts with the rows stored in SQLiteHelper's device table and
 * grows from search answers. Searches run at start and on tvSearch through FindDeviceInfoHLK,
 * whose answers arrive at the handler. The handler matches answers by MAC: a known module only
 * gets its IP updated, in both the list and the table, while a new one is inserted and appended.
 * One open database serves onCreate and the handler, and onDestroy closes it. Tapping a row opens
 * a TCP connection and the control screen; a long press offers three setup screens.
 */
package com.example.tcpdemo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tcpdemo.smartlink.DeviceInfoCache;
import com.example.tcpdemo.smartlink.FindDeviceInfoHLK;
import com.example.tcpdemo.socket.SocketThreadManager;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;

/**
 * 设备列表：保存过的模块和搜索到的模块；点击连接并打开控制界面，长按选择参数配置界面
 */
public class DeviceListActivity extends BaseActivity {
    /**
     * This list backs the adapter directly, so each change needs notifyDataSetChanged.
     */
    private ArrayList<DeviceInfoCache> devices = new ArrayList<>();
    private ArrayAdapter<DeviceInfoCache> adapter;
    private SQLiteDatabase db;
    private FindDeviceInfoHLK findDevice = new FindDeviceInfoHLK();

    /**
     * The handler is created with the activity on the main thread, so messages are handled there
     * and may touch the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only search answers are handled; the device comes in a Bundle under the key
            // DEVIEC_INFO.
            if (msg.what == -123654) {
                DeviceInfoCache device = (DeviceInfoCache) ((Bundle) msg.obj).getSerializable("DEVIEC_INFO");
                for (DeviceInfoCache old : devices) {
                    if (old.getMac().equals(device.getMac())) {
                        old.setIp(device.getIp());
                        ContentValues values = new ContentValues();
                        values.put("ip", device.getIp());
                        db.update(SQLiteHelper.TB_NAME, values, "mac=?", new String[]{device.getMac()});
                        adapter.notifyDataSetChanged();
                        // Returning here keeps the same module from being added twice.
                        return;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("ip", device.getIp());
                values.put("name", device.getName());
                values.put("mac", device.getMac());
                db.insert(SQLiteHelper.TB_NAME, null, values);
                devices.add(device);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Permission is asked only when it is missing, and the code goes on without waiting for
        // the answer.
        if (new PermissionsChecker(this).lacksPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        db = new SQLiteHelper(this, SQLiteHelper.DB_NAME, null, 1).getWritableDatabase();
        // Ordering by _id keeps stored modules in the order they were first found, ahead of any
        // found in this run.
        Cursor cursor = db.query(SQLiteHelper.TB_NAME, new String[]{"ip", "name", "mac"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            DeviceInfoCache device = new DeviceInfoCache();
            device.setIp(cursor.getString(0));
            device.setName(cursor.getString(1));
            device.setMac(cursor.getString(2));
            devices.add(device);
        }
        cursor.close();

        adapter = new ArrayAdapter<DeviceInfoCache>(this, R.layout.item_device, R.id.tvDeviceName, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills tvDeviceName from toString; the lines below overwrite it with the
                // name and fill in the IP.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.tvDeviceName)).setText(getItem(position).getName());
                ((TextView) view.findViewById(R.id.tvDeviceIp)).setText(getItem(position).getIp());
                return view;
            }
        };
        ListView lvDevice = (ListView) findViewById(R.id.lvDevice);
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfoCache device = devices.get(position);
                // Any existing connection to the same MAC is closed and replaced before the
                // control screen opens.
                SocketThreadManager.sharedInstance(DeviceListActivity.this).startTCPClient(device.getMac(), device.getIp());
                startActivity(new Intent(DeviceListActivity.this, ControlDeviceActivity.class)
                        .putExtra("DEVICE", device).putExtra("DEVICE_MAC", device.getMac()));
            }
        });
        lvDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceInfoCache device = devices.get(position);
                // The array's order must match the labels below: which 0, 1 and 2 open AT, M30 and
                // M50 setup.
                final Class<?>[] screens = {ATControlActivity.class, EditM30Paramter.class, EditM50Activity.class};
                new AlertDialog.Builder(DeviceListActivity.this).setTitle(device.getName())
                        .setItems(new String[]{"AT参数配置", "M30参数配置", "M50参数配置"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(DeviceListActivity.this, screens[which]).putExtra("Device", device));
                            }
                        }).show();
                return true;
            }
        });
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findDevice.startFindCommand(DeviceListActivity.this, handler);
            }
        });
        findViewById(R.id.btnSmartLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceListActivity.this, SmartLinkActivity.class));
            }
        });
        findViewById(R.id.btnAPConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceListActivity.this, APConfigActivity.class));
            }
        });
        // The first search runs without a click, so fresh answers join the stored rows.
        findDevice.startFindCommand(this, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        db.close();
    }
}
