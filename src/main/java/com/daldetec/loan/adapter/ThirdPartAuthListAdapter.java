/*
 * Binds each ThirdPartAuth to a row of the holder-based base adapter: its icon, title and
 * description, plus a complete or empty status string chosen by isBind().
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.daldetec.loan.R;
import com.daldetec.loan.model.ThirdPartAuth;

public class ThirdPartAuthListAdapter extends AbsViewHolderAdapter<ThirdPartAuth> {
    public ThirdPartAuthListAdapter(Context context) {
        super(context, R.layout.ppd_item_list_third_part_auth);
    }

    @Override
    protected void bindData(int position, ThirdPartAuth item) {
        ((ImageView) getViewFromHolder(R.id.item_auth_icon)).setImageResource(item.getIconResId());
        bindText(R.id.item_auth_title, item.title);
        bindText(R.id.item_auth_hint, item.desc);
        bindText(R.id.item_auth_status, item.isBind() ? R.string.ppd_raised_auth_status_complete : R.string.ppd_raised_auth_status_empty);
    }
}
