/*
 * Supplies list rows for a list of MessageInfo. getView inflates a row only when none is recycled,
 * caches its five views in a MessageViewHolder stored as the view's tag, and refills them on each
 * call. The first row always shows a fixed system-message icon. Later rows load each message's
 * logo through the shared ImageRequest, passing one rounded default bitmap as both fallback
 * images. Each row shows the title and content, a new tag when unread, and a relative time.
 */
package com.ixvivel.cloudinstalment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvedor.util.DateUtil;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.bean.message.MessageInfo;
import com.ixvivel.lib.image.ImageRequest;
import com.ixvivel.common.util.ImageUtils;

import java.util.List;

public final class MessageAdapter extends BaseAdapter
{
	/**
	 * The list is held by reference, so changes to it appear once the adapter is told its data
	 * changed.
	 */
	private List<? extends MessageInfo> items;
	private LayoutInflater inflater;
	private Bitmap placeholder;
	private ImageRequest imageLoader;

	public MessageAdapter(Context context, List<? extends MessageInfo> items, ImageRequest imageLoader)
	{
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imageLoader = imageLoader;
		// Decoded and rounded once per adapter, then reused for every row's image load.
		placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_message_default);
		placeholder = ImageUtils.toRoundedBitmap(placeholder);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id does not stay with its message when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageViewHolder holder;
		if (convertView == null)
		{
			holder = new MessageViewHolder();
			// A null parent is why InflateParams is suppressed; the root layout params from the
			// XML are not applied.
			convertView = inflater.inflate(R.layout.adapter_message_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.adapter_message_image);
			holder.newTag = (TextView) convertView.findViewById(R.id.adapter_message_new);
			holder.title = (TextView) convertView.findViewById(R.id.adapter_message_title);
			holder.time = (TextView) convertView.findViewById(R.id.adapter_message_time);
			holder.content = (TextView) convertView.findViewById(R.id.adapter_message_content);

			convertView.setTag(holder);
		}
		else
		{
			holder = (MessageViewHolder) convertView.getTag();
		}
		MessageInfo message = items.get(position);
		// Position 0 gets a local drawable, whatever that message's logo is.
		if (position == 0) {
			holder.icon.setImageResource(R.drawable.ic_system_msg);
		} else {
			// the logo is the image source.
			imageLoader.load(holder.icon, message.getLogo(), placeholder, placeholder);
		}
		holder.title.setText(message.getTitle());
		holder.content.setText(message.getContent());
		// A positive unread flag shows the "new" tag. Both branches set visibility, so recycled rows
		// never keep a stale state.
		if (message.getUnread() > 0) {
			holder.newTag.setVisibility(View.VISIBLE);
		} else {
			holder.newTag.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(message.getTime())) {
			holder.time.setText(DateUtil.formatRelativeTime(message.getTime()));
		} else {
			// An empty or null time clears the text, so a recycled row does not keep the previous
			// row's time.
			holder.time.setText("");
		}
		return convertView;
	}

	final class MessageViewHolder
	{
		ImageView icon;
		TextView newTag;
		TextView title;
		TextView time;
		TextView content;
	}
}
