/*
 * Feeds an ExpandableListView with strings grouped under an index letter: each group row shows its
 * letterIndex and each child row shows one string. setData swaps in the list, notifies the view,
 * then expands every group through the list view given to the constructor, so the list is fully
 * open after each data change. Tapping a child's text forwards that string to the
 * OnTextCheckListener, and getGroupPosition maps a letter back to its group index.
 */
package com.daldetec.loan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daldetec.loan.R;

import java.util.List;

/**
 * ExpandListView 按字母索引分组的字符串适配器
 */
public class StringGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * One section: letterIndex is the header text, matched by exact equals in getGroupPosition,
	 * and childList may be null, which getChildrenCount treats as empty.
	 */
	public static class StringGroup {
		public String letterIndex;
		public List<String> childList;
	}

	private LayoutInflater mLayoutInflate;
	private List<StringGroup> mGroupList = null;
	private Context mContext;
	FilterArrayAdapter.OnTextCheckListener mOnTextCheckListener;
	private ExpandableListView mExpandableListView;// 为了在setData后重新expandGroup

	public StringGroupAdapter(Context context,
			ExpandableListView mExpandableListView,
                              FilterArrayAdapter.OnTextCheckListener mOnTextCheckListener) {
		this.mExpandableListView = mExpandableListView;
		this.mLayoutInflate = LayoutInflater.from(context);
		this.mOnTextCheckListener = mOnTextCheckListener;
	}

	@Override
	public int getGroupCount() {
		// Before the first setData the list is null, which counts as zero groups, so
		// expandAllGroup does nothing.
		return mGroupList != null ? mGroupList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mGroupList != null) {
			List<String>childList=mGroupList.get(groupPosition).childList;
			if(childList!=null)
			{
				return childList.size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList != null ? mGroupList.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList != null ? mGroupList.get(groupPosition).childList
				.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0 and hasStableIds is false, so the list view cannot track
		// rows by id across data changes.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView;
		// On first inflation the TextView is kept as the row's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mLayoutInflate
					.inflate(
							R.layout.ppd_layout_expandable_list_view_item_group_single_text,
							parent, false);
			textView = (TextView) convertView
					.findViewById(R.id.tv_expandable_list_view_item_group);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(mGroupList.get(groupPosition).letterIndex);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mLayoutInflate
					.inflate(
							R.layout.ppd_layout_expandable_list_view_item_child_single_text,
							parent, false);
			textView = (TextView) convertView
					.findViewById(R.id.tv_expandable_list_view_item_child);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		final String areaString = mGroupList.get(groupPosition).childList
				.get(childPosition);
		textView.setText(areaString);
		// A new listener is set on every bind and replaces the one from the recycled row, so a tap
		// reports the string of the row's current position.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTextCheckListener != null) {
					mOnTextCheckListener.onTextCheck(areaString);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so taps reach the caller only through the text view's click
		// listener.
		return false;
	}

	public void setData(List<StringGroup> groupList) {
		this.mGroupList = groupList;
		// Notifying first lets the list view know the new group count before expandGroup is called
		// for each index.
		notifyDataSetChanged();
		expandAllGroup();
	}

	private void expandAllGroup() {
		int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	public int getGroupPosition(String str) {
		// Linear scan that returns the first match, or -1 if none: for groups A, B, C, "B" gives 1
		// and "D" gives -1.
		for (int i = 0; i < mGroupList.size(); i++) {
			if (mGroupList.get(i).letterIndex.equals(str))
				return i;
		}
		return -1;
	}
}
