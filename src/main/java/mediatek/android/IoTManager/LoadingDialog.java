/*
 * A dialog with a spinner and one status line, which callers update through updateStatusText while
 * work runs.
 */
package mediatek.android.IoTManager;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.udp_tcp_demo.R;

/**
 * 加载提示框：转圈和一行状态文字
 */
public class LoadingDialog extends Dialog {
    private TextView m_tvStatus;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        // The view is looked up once, so later updates need no further search.
        m_tvStatus = (TextView) findViewById(R.id.tvStatus);
    }

    public void updateStatusText(String status) {
        m_tvStatus.setText(status);
    }
}
