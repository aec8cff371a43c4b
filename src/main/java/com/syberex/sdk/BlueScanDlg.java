/*
 * Shows a singleton device-name picker. showScanDlg builds an AlertDialog over a shared name list,
 * and AddDevice appends names and refreshes that list while the dialog is open. A tap stops the
 * scan through BlueConn.CancelScan, hands the chosen name to BlueConn.SetPosDevice and sets
 * userChoosed. The public fields dialogCancelClosed, userChoosed and selectIndex carry the outcome
 * back to callers. showScanDlg must run before AddDevice or CloseDlg, since it creates the adapter
 * and the dialog they use.
 */
package com.syberex.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BlueScanDlg {
    AlertDialog dlg;

    /**
     * Created lazily by getObj, so every caller shares one list and one set of result flags.
     */
    static BlueScanDlg _self = null;

    public void CloseDlg() {
        dlg.dismiss();
    }

    public int getDeviceCnt() {
        return list.size();
    }

    public static BlueScanDlg getObj() {
        if (_self == null) _self = new BlueScanDlg();
        return _self;
    }


    /**
     * Null names are ignored. Duplicates are not checked, so the same name can appear twice.
     */
    public void AddDevice(String devname) {
        if (devname != null) {
            list.add(devname);
            ad.notifyDataSetChanged();
        }
    }

    public void ClearList() {
        list.clear();
    }

    CustomArrayAdapter<String> ad;
    List<String> list = new ArrayList<String>();

    public boolean dialogCancelClosed = false;
    public boolean userChoosed = false;
    public int selectIndex = 0;

    public void showScanDlg(final Context ctx) {

        // The adapter wraps list itself rather than a copy, so names added later by AddDevice show
        // up in the open dialog.
        ad = new CustomArrayAdapter<String>(ctx.getApplicationContext(), list);
        list.clear();

        AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
        ab.setTitle("请点选设备名称连接");
        ab.setAdapter(ad, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position, and it indexes list directly. The size check covers a
                // tap after the list has already been emptied.
                selectIndex = which;
                BlueConn.getObj().CancelScan();
                Log.i("bluedlg", "which=" + which+ "list count="+list.size());
                if (list.size() >0) {
                    BlueConn.getObj().SetPosDevice(list.get(which));
                    userChoosed = true;
                }
                // Emptying the list after a choice makes getDeviceCnt return 0 until new names are
                // added.
                ClearList();
            }
        });

        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialogCancelClosed = true;
                list.clear();
            }
        });

        dlg = ab.create();
        dlg.show();

        // Reset after show so that a cancel from an earlier dialog does not carry over. Only the
        // negative button sets it to true again.
        dialogCancelClosed = false;
    }


    class CustomArrayAdapter<T> extends ArrayAdapter<T> {
        public CustomArrayAdapter(Context ctx, List<T> objects) {
            super(ctx, android.R.layout.simple_spinner_item, objects);
        }

        /**
         * Restyles the stock spinner row, whose label has id text1, as large black text on white.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setTextSize((float) (30));
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            return view;
        }
    }
}
