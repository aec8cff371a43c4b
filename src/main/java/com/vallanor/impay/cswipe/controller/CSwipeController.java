/*
 * Holds the card-reader descriptions built once at construction from the bundled JSON
 * configuration and answers lookups against them. Lookups go by type id (data head, short name,
 * full record), by transport type "audio", or by Bluetooth device name. Construction hands a new
 * CSwipeGetResourcer to CSwipeObjecter, which reads and parses the resource. If that throws, the
 * stack trace is printed and cSwipeList is left null. A name lookup records whether it matched,
 * and getBluetoothFilter reads that flag back, so it reflects only the most recent non-empty name
 * given to setBluetoothFilter.
 */
package com.vallanor.impay.cswipe.controller;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CSwipeController {

    /**
     * Written only by the two-argument setBluetoothFilter when the name is non-empty; an empty
     * name leaves the previous result in place.
     */
    private boolean hasDetectSwipe;

    /**
     * Compared with each entry's swipe_transport_type by getAudios; the match is exact and
     * case-sensitive.
     */
    private String audio = "audio";

    public ArrayList<CSwipeObjecter> cSwipeList;


    public CSwipeController(Context context) {
        CSwipeGetResourcer cSwipeGetResourcer = new CSwipeGetResourcer();
        try {
            CSwipeObjecter cSwipeObjecter = new CSwipeObjecter();
            cSwipeList = cSwipeObjecter.getCSwipeObjecter(context, cSwipeGetResourcer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取对应刷卡器数据头（非蓝牙关键字内容）
     *
     * @param swipe_type_id 为刷卡器ID
     * @return 数据头，未找到刷卡器时为空字符串
     */
    public String getSwipeDataHead(int swipe_type_id) {
        // Each call to getCSwipeObjecter is a linear scan, so this method scans the list twice for
        // a known id.
        if (getCSwipeObjecter(swipe_type_id) == null) {
            return "";
        }
        return getCSwipeObjecter(swipe_type_id).swipe_data_head;
    }

    /**
     * 获取刷卡器实体类，通过判断蓝牙设备名称属于哪款刷卡器
     *
     * @param bluetoothName 为蓝牙设备名称
     * @return 刷卡器对象
     */
    public CSwipeObjecter setBluetoothFilter(String bluetoothName) {
        return setBluetoothFilter(bluetoothName, "");
    }

    /**
     * 获取刷卡器实体类，蓝牙设备名称需与筛选关键字一致，且以where开头
     *
     * @param bluetoothName 为蓝牙设备名称
     * @param where         为蓝牙设备名称需匹配的前缀，为空时不限制
     * @return 刷卡器对象
     */
    public CSwipeObjecter setBluetoothFilter(String bluetoothName, String where) {
        // An empty name returns null at once and leaves hasDetectSwipe unchanged.
        if (bluetoothName.length() > 0) {
            for (int i = 0; i < cSwipeList.size(); i++) {
                String[] swipe_filter_head = cSwipeList.get(i).swipe_filter_head;
                for (int j = 0; j < swipe_filter_head.length; j++) {
                    // The device name must equal a filter keyword exactly; a keyword that is only
                    // part of the name does not match.
                    if (bluetoothName.equals(swipe_filter_head[j])) {
                        int whereL = where.length();
                        int bluetoothNameL = bluetoothName.length();
                        // With an empty where any exact match is accepted; otherwise the name must
                        // begin with where, e.g. name "AB-01" and where "AB" gives "AB", which
                        // passes. If where fails, the scan goes on to later keywords and entries.
                        if ((whereL <= 0) || (bluetoothNameL >= whereL && bluetoothName.substring(0, whereL).startsWith(where))) {
                            hasDetectSwipe = true;
                            return cSwipeList.get(i);
                        }
                    }
                }
            }
            // Reached when no entry's keywords matched under the where rule.
            hasDetectSwipe = false;
            return null;
        }
        return null;
    }

    /**
     * 获取是否搜索到符合条件的刷卡器
     *
     * @return true 或 false
     */
    public boolean getBluetoothFilter() {
        return hasDetectSwipe;
    }

    /**
     * NFC感应器刷卡判断刷卡器类型,暂留用
     */
    public void setNFCFilter() {
    }

    /**
     * 获取对应刷卡器简写
     *
     * @param swipe_type_id 为刷卡器ID
     * @return 刷卡器名称中包含的筛选关键字，未找到时为空字符串
     */
    public String getSimple(int swipe_type_id) {
        String simple = "";
        CSwipeObjecter cSwipeObjecter = getCSwipeObjecter(swipe_type_id);
        if (cSwipeObjecter != null && swipe_type_id == cSwipeObjecter.swipe_type_id) {
            // The first keyword found inside swipe_name wins, e.g. name "XY Reader" with keywords
            // ["QQ","XY"] gives "XY"; if none is contained, the result stays "".
            for (int k = 0; k < cSwipeObjecter.swipe_filter_head.length; k++) {
                if (cSwipeObjecter.swipe_name.contains(cSwipeObjecter.swipe_filter_head[k])) {
                    simple = cSwipeObjecter.swipe_filter_head[k];
                    break;
                }
            }
        }
        return simple;
    }

    /**
     * 获取音频刷卡器列表
     *
     * @return 音频刷卡器ID列表
     */
    public List<Integer> getAudios() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < cSwipeList.size(); i++) {
            if (audio.equals(cSwipeList.get(i).swipe_transport_type)) {
                list.add(cSwipeList.get(i).swipe_type_id);
            }
        }
        return list;
    }

    /**
     * 从刷卡器列表内获取对应刷卡器实体类
     *
     * @param swipe_type_id 为刷卡器ID
     * @return 刷卡器实体类，可获取列如：刷卡器名称，刷卡图片等资源，实体类内含数据头,蓝牙筛选关键字等
     */
    public CSwipeObjecter getCSwipeObjecter(int swipe_type_id) {
        // Entries are searched in configuration order, so when ids repeat, the first entry shadows
        // the later ones.
        for (int i = 0; i < cSwipeList.size(); i++) {
            if (swipe_type_id == cSwipeList.get(i).swipe_type_id) {
                return cSwipeList.get(i);
            }
        }
        return null;
    }

}
