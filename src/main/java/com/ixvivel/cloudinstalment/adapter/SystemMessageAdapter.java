/*
 * Supplies rows for a list of SystemMessageInfo. Each row shows a relative time, the content and a
 * details link, with the title and link colored by status. A view holder stored as the row's tag
 * saves repeated view lookups on recycled rows. Tapping details opens that row's message link
 * through SystemMessageLinkListener, which takes its context from this adapter.
 */
package com.ixvivel.cloudinstalment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvedor.util.DateUtil;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.bean.message.SystemMessageInfo;

import java.util.List;

public final class SystemMessageAdapter extends BaseAdapter
{
	/**
	 * Package-visible so that SystemMessageLinkListener can start WebActivity from it. It is also
	 * used for inflation and for colors.
	 */
	Context context;
	private List<? extends SystemMessageInfo> items;

	public SystemMessageAdapter(Context context, List<? extends SystemMessageInfo> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SystemMessageViewHolder holder;
		if (convertView == null)
		{
			holder = new SystemMessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_system_message_layout, null);
			holder.time = (TextView) convertView.findViewById(R.id.adapter_system_message_tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.adapter_system_message_tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.adapter_system_message_tv_content);
			holder.details = (TextView) convertView.findViewById(R.id.adapter_system_message_tv_details);

			convertView.setTag(holder);
		}
		else
		{
			holder = (SystemMessageViewHolder) convertView.getTag();
		}
		SystemMessageInfo info = items.get(position);
		if (!TextUtils.isEmpty(info.getTime()))
		{
			holder.time.setText(DateUtil.formatRelativeTime(info.getTime()));
		}
		else
		{
			holder.time.setText("");
		}
		holder.content.setText(info.getContent());
		
		// Status "0" gives dark text (333333), and any other value, including null, gives gray
		// (666666). "0".equals avoids a null check.
		if ("0".equals(info.getStatus()))
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.color_black_333333));
			holder.details.setTextColor(context.getResources().getColor(R.color.color_black_333333));
		}
		else
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.color_gray_666666));
			holder.details.setTextColor(context.getResources().getColor(R.color.color_gray_666666));
		}
		
		// A new listener is set on every bind and replaces the previous message's one, so a
		// recycled row opens its current message's link.
		holder.details.setOnClickListener(new SystemMessageLinkListener(this, info));
		return convertView;
	}

	final class SystemMessageViewHolder
	{
		TextView title;
		TextView time;
		TextView content;
		TextView details;
	}
}
