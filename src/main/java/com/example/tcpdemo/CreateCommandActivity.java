/*
 * Screen that checks a name and hex data typed by the user and stores them through CommandInfoDao,
 * together with the MAC from the DEVICE_MAC extra. It then broadcasts UPDATE_CMD to this app only
 * and closes. Any failed check shows a toast and leaves the screen open, so nothing is stored and
 * no broadcast goes out.
 */
package com.example.tcpdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mytt.dao.CommandInfoDao;
import com.example.udp_tcp_demo.R;

/**
 * 新增指令：保存名称和十六进制数据，广播 UPDATE_CMD 让控制界面刷新
 */
public class CreateCommandActivity extends BaseActivity {
    private EditText m_edName, m_edData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_command);
        m_edName = (EditText) findViewById(R.id.edName);
        m_edData = (EditText) findViewById(R.id.edData);
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = m_edName.getText().toString().trim();
                String data = m_edData.getText().toString().trim();
                // The name is checked first, so when both fields are empty only the name toast
                // shows.
                if (name.equals("")) {
                    Toast.makeText(CreateCommandActivity.this, "指令名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data.equals("")) {
                    Toast.makeText(CreateCommandActivity.this, "指令数据不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh DAO is opened for each save and closed right after, so no connection
                // outlives the click.
                CommandInfoDao cmdDao = new CommandInfoDao(CreateCommandActivity.this);
                // A missing DEVICE_MAC extra stores a null mac; the -1 id is dropped on insert.
                cmdDao.insertData(new CommandInfoCache(-1, name, getIntent().getStringExtra("DEVICE_MAC"), data));
                cmdDao.closeDb();
                // setPackage keeps the broadcast among this app's receivers.
                sendBroadcast(new Intent("UPDATE_CMD").setPackage(getPackageName()));
                finish();
            }
        });
    }
}
