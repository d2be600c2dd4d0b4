/*
 * Shows a full-width list of mobile service entries pinned to the bottom of the screen, and dials
 * the chosen entry when it carries a number. The entries come from a string array resource. An
 * entry containing "#" is treated as text followed by a phone number, and the adapter renders it
 * with the number highlighted. The screen width is captured in onAttach before onCreateDialog
 * runs, and both the window and each row use it. Any item click dismisses the dialog.
 */
package com.daldetec.loan.v3.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.AbsViewHolderAdapter;
import com.daldetec.loan.utils.Screen;

import java.util.Arrays;

public class MobileServiceSelectorDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    int mScreenWidth;

    public static void showDialog(FragmentManager fragmentManager) {
        new MobileServiceSelectorDialog().show(fragmentManager, MobileServiceSelectorDialog.class.getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Screen.initialize(activity);
        // This must be read here, before onCreateDialog builds the adapter, because the adapter
        // copies it into screenWidth when it is created.
        mScreenWidth = Screen.mScreenWidth;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ppd_daldetec_dialog_mobileServiceSelector);
        View contentView = createDialogContent();
        dialog.setContentView(contentView);
        dialog.getWindow().getAttributes().width = mScreenWidth;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    MobileServiceAdapter mAdapter;


    class MobileServiceAdapter extends AbsViewHolderAdapter<String> {

        int screenWidth = mScreenWidth;

        public MobileServiceAdapter(Context context) {
            super(context, R.layout.ppd_item_list_mobile_service_tel);
            update(Arrays.asList(context.getResources().getStringArray(R.array.ppd_mobile_service_tel)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Sets the row width on every call, so recycled views also get the full screen width.
            params.width = screenWidth;
            return view;
        }

        @Override
        protected void bindData(int position, String data) {
            bindText(android.R.id.text1, buildHtmlData(data));
        }


        /**
         * Entries without "#" are shown whole in gray. Otherwise each "#" becomes an opening blue
         * font tag that is closed at the end, so "Hotline#12345" renders "Hotline" plain and
         * "12345" in blue.
         */
        private CharSequence buildHtmlData(String source) {
            if (!source.contains("#")) {
                return Html.fromHtml("<font color=\"#999999\">" + source + "</font>");
            }
            // the part after "#" is the phone number, highlighted
            source = source.replace("#", "<font color=\"#34b1da\">");

            source += "</font>";

            return Html.fromHtml(source);
        }

        public String getMobileServiceTel(int location) {
            String temp = getItem(location);
            // Returns the segment after the first "#", for example "12345" for "Hotline#12345";
            // onItemClick calls this only after isTelData confirms the "#".
            return temp.split("#")[1];
        }

        private boolean isTelData(int location) {
            String temp = getItem(location);
            return temp.contains("#");
        }

    }



    private View createDialogContent() {
        ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter = new MobileServiceAdapter(getActivity()));
        list.setSelector(R.drawable.ppd_selector_list_mobile_service);
        list.setBackgroundColor(Color.WHITE);
        list.setDivider(getResources().getDrawable(R.drawable.ppd_mobile_service_list_divider));
        list.setDividerHeight(1);
        list.setOnItemClickListener(this);
        return list;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only entries with "#" start a view intent on a tel: URI, which opens the dialer with the
        // number; other entries just close the dialog.
        if (mAdapter.isTelData(position)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("tel:" + mAdapter.getMobileServiceTel(position));
            intent.setData(data);
            startActivity(intent);
        }
        dismiss();
    }
}
