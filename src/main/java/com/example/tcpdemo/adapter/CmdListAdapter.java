/*
 * Shows a list of CommandInfoCache as rows with each command's name and data. setCmds swaps in a
 * new list and refreshes the view.
 */
package com.example.tcpdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tcpdemo.CommandInfoCache;
import com.example.udp_tcp_demo.R;

import java.util.ArrayList;

/**
 * 指令列表：每行显示名称和数据
 */
public class CmdListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so changes to the caller's list show only after a notify or
     * setCmds.
     */
    private ArrayList<CommandInfoCache> cmds;

    public CmdListAdapter(Context context, ArrayList<CommandInfoCache> cmds) {
        this.mContext = context;
        this.cmds = cmds;
    }

    public void setCmds(ArrayList<CommandInfoCache> cmds) {
        this.cmds = cmds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cmds.size();
    }

    @Override
    public Object getItem(int position) {
        return cmds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every row's texts are set again so none keeps an old
        // command.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cmd, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvCmdName)).setText(cmds.get(position).getName());
        ((TextView) convertView.findViewById(R.id.tvCmdData)).setText(cmds.get(position).getData());
        return convertView;
    }
}
