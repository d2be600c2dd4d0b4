package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over one of the server's dictionaries: 1 marriage, 2 education, 5 employment
 * status, 7 contact relation. The first entry (value -1) asks the user to choose.
 */
public class DictionaryAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Dictionary> mItems = new ArrayList<Dictionary>();

    public DictionaryAdapter(Context context, int dictType) {
        mInflater = LayoutInflater.from(context);
        // An unknown type still gets its prompt entry, so the spinner is never empty.
        switch (dictType) {
            case 1:
                add("请选择婚姻状况", "未婚", "已婚", "离异");
                break;
            case 2:
                add("请选择文化程度", "初中及以下", "高中或中专", "大专", "本科", "硕士及以上");
                break;
            case 5:
                add("请选择工作状态", "在职", "自由职业", "学生", "待业");
                break;
            case 7:
                add("请选择关系", "父母", "配偶", "子女", "兄弟姐妹", "朋友", "同事");
                break;
            default:
                add("请选择");
                break;
        }
    }

    /** The first name gets the value -1, the others 1, 2, 3, ... */
    private void add(String... names) {
        for (int i = 0; i < names.length; i++) {
            // Values follow list order: for type 1, the second name gets 1 and the fourth gets 3.
            // Reordering names changes their values.
            mItems.add(new Dictionary(i == 0 ? -1 : i, names[i]));
        }
    }

    /** The position of the entry with this value, -1 when there is none. */
    public int getIndex(int value) {
        // getIndex(-1) gives 0, the prompt. An unknown value gives -1, which is no valid spinner
        // position.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Dictionary getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout must contain android.R.id.text1, which the next line fills.
            convertView = mInflater.inflate(R.layout.ppd_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).toString());
        return convertView;
    }
}
