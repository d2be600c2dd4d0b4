package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldetec.loan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the loan schedule: a step with a title and an icon, with a date, with a progress, or
 * one the user can tap (ActionStep). Highlighted text and icons show as selected, a disabled step as
 * disabled.
 */
public class ScheduleAdapter extends BaseAdapter {

    /**
     * The title and the flags can be changed after creation. The rows show the change once update
     * or notifyDataSetChanged runs.
     */
    public static class Step {
        public String title;
        public final int iconRes;
        public boolean isTextHighLight, isIconHighLight;
        public boolean enable = true;

        public Step(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /** A step that does something when tapped while enabled. */
    public static abstract class ActionStep extends Step implements View.OnClickListener {
        /**
         * The adapter never calls onClick itself. It only uses the type to make the row clickable
         * and to show the next indicator.
         */
        public ActionStep(String title, int iconRes) {
            super(title, iconRes);
        }
    }

    public static class DateStep extends Step {
        public final String date;

        public DateStep(String title, int iconRes, String date) {
            super(title, iconRes);
            this.date = date;
        }
    }

    public static class ProgressStep extends Step {
        public int progress;

        public ProgressStep(String title, int iconRes) {
            super(title, iconRes);
        }
    }

    private final LayoutInflater mInflater;
    private final List<Step> mSteps = new ArrayList<Step>();

    public ScheduleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The steps are copied into the adapter's own list, so later changes to the passed list do not
     * show. A null list throws.
     */
    public void update(List<Step> steps) {
        mSteps.clear();
        mSteps.addAll(steps);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    @Override
    public Step getItem(int position) {
        return mSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: normal, date and progress. The count must match the values
        // getItemViewType returns and the layouts array in getView.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Step step = mSteps.get(position);
        // An ActionStep or a plain Step is type 0. A DateStep is 1 and a ProgressStep is 2.
        return step instanceof DateStep ? 1 : step instanceof ProgressStep ? 2 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        Step step = mSteps.get(position);
        // Only an enabled ActionStep takes item clicks. Every other row ignores them.
        return step instanceof ActionStep && step.enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Step step = mSteps.get(position);
        if (convertView == null) {
            // The view type is the index into this array, so the order must stay normal, date,
            // progress. A recycled view always has the same type, so the ids looked up below exist
            // in it.
            int[] layouts = {R.layout.ppd_item_list_loan_schedule_step_normal,
                    R.layout.ppd_item_list_loan_schedule_step_date, R.layout.ppd_item_list_loan_schedule_step_progress};
            convertView = mInflater.inflate(layouts[getItemViewType(position)], parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        icon.setImageResource(step.iconRes);
        icon.setSelected(step.isIconHighLight);
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        title.setText(step.title);
        title.setSelected(step.isTextHighLight);
        convertView.setEnabled(step.enable);
        if (step instanceof DateStep) {
            ((TextView) convertView.findViewById(R.id.item_date)).setText(((DateStep) step).date);
        } else if (step instanceof ProgressStep) {
            ((ProgressBar) convertView.findViewById(R.id.item_progress)).setProgress(((ProgressStep) step).progress);
            ((TextView) convertView.findViewById(R.id.item_progress_title)).setText(((ProgressStep) step).progress + "%");
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space in the row.
            convertView.findViewById(R.id.item_next_indicator)
                    .setVisibility(step instanceof ActionStep ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }
}
