/*
 * Lists the device's contacts and returns the one the user taps to the calling activity as a
 * "contact" extra with RESULT_OK. The list lives in a static field shared by every instance. So
 * onCreate either binds an adapter to an already filled list, or shows a progress dialog and runs
 * getSIMContacts one second later on the main thread. That method queries each contact's id, reads
 * its data rows into a Contact, refills the shared list and binds the adapter. The adapter and the
 * click handler both index that same static list, so their positions match.
 */
package com.daldetec.loan.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.dialog.ContactDialog;
import com.daldetec.loan.model.Contact;

import java.util.ArrayList;

//联系人
public class ContactPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private ListView listView;

	private ContactDialog dialog;

	/**
	 * Static, so it outlives this activity; getCount, getView and onItemClick all index it
	 * directly rather than a copy.
	 */
	private static ArrayList<Contact> contacts;

	/**
	 * Created only on the loading path and left null when a filled list is reused, which is why
	 * getSIMContacts checks it before dismissing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_contact);
		listView = (ListView) findViewById(R.id.list_view);
		initTitileBar();
		// A filled list is reused; an empty one (still loading, or nothing found) is loaded again,
		// as an adapter on it would see the pending load fill it unnotified.
		if (contacts != null && !contacts.isEmpty())
		{
			ContactAdpater adpater = new ContactAdpater(this);
			listView.setAdapter(adpater);
			listView.setOnItemClickListener(this);
		}
		else
		{
			// The list is created before the delayed load; a relaunch within that second finds it
			// empty and loads it again.
			contacts = new ArrayList<Contact>();
			progressDialog = new ProgressDialog(this, R.style.ppd_loading_dialog);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// The Handler is built on the main thread, so the delayed Runnable and the whole
			// contact query run there, after the progress dialog is already showing.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					getSIMContacts();
				}
			}, 1000);
		}
	}

	@Override
	protected String getTag()
	{
		return "选择联系人";
	}

	//获取通讯录
	final void getSIMContacts()
	{
		// Only ids are fetched, ordered by sort_key ascending; every other field comes from a
		// second query per contact.
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor cursor = resolver.query(Uri.parse("content://com.android.contacts/contacts"), new String[] { "_id", },
				null, null, "sort_key asc");
		// A null cursor leaves the static list empty, so a later launch queries again.
		if (cursor == null)
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			return;
		}
		// An earlier screen's pending load may have filled the list already; this load replaces it.
		contacts.clear();
		while (cursor.moveToNext())
		{
			Contact contact = new Contact();
			//获取联系人的ID
			StringBuilder builder = new StringBuilder();
			int contactId = cursor.getInt(0);
			Uri dataUri = Uri.parse("content://com.android.contacts/contacts/" + contactId + "/data");
			// One query per contact over its data rows; each row's mimetype column decides which
			// Contact field its data1 value goes to.
			Cursor dataCursor = resolver.query(dataUri, null, null, null, null);
			while (dataCursor.moveToNext())
			{
				String data = dataCursor.getString(dataCursor.getColumnIndex("data1"));
				// A name row overwrites any earlier one, so when a contact has several name rows
				// the last one wins.
				if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals("vnd.android.cursor.item/name"))
				{
					//用户名
					contact.setName(data);

				}
				else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals(
						"vnd.android.cursor.item/phone_v2"))
				{
					//电话号码
					if (TextUtils.isEmpty(contact.getNumber()))
					{
						// Numbers fill number, then number2, then number3; a fourth or later
						// number replaces number3, e.g. rows A, B, C, D end as A, B, D.
						contact.setNumber(data);
					}
					else
					{
						if (TextUtils.isEmpty(contact.getNumber2()))
						{
							contact.setNumber2((data));
						}
						else
						{
							contact.setNumber3(data);
						}
					}

				}
				else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals(
						"vnd.android.cursor.item/email_v2"))
				{
					//邮箱
					if (TextUtils.isEmpty(contact.getEmail()))
					{
						// Emails follow the same three-slot rule as phone numbers, with later
						// extras overwriting email3.
						contact.setEmail(data);
					}
					else
					{
						if (TextUtils.isEmpty(contact.getEmail2()))
						{
							contact.setEmail2(data);
						}
						else
						{
							contact.setEmail3(data);
						}
					}
				}
				else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals(
						"vnd.android.cursor.item/postal-address_v2"))
				{
					//地址
					if (TextUtils.isEmpty(contact.getAddress()))
					{
						// Addresses follow the same three-slot rule, with later extras overwriting
						// address3.
						contact.setAddress(data);
					}
					else
					{
						if (TextUtils.isEmpty(contact.getAddress2()))
						{
							contact.setAddress2(data);
						}
						else
						{
							contact.setAddress3(data);
						}
					}

				}
				else if (dataCursor.getString(dataCursor.getColumnIndex("mimetype")).equals(
						"vnd.android.cursor.item/organization"))
				{
					//公司
				}
			}
			dataCursor.close();
			// The contact is added even when no name or number row was found, so a list row can
			// show empty text.
			contacts.add(contact);
		}
		cursor.close();

		// A fresh adapter is bound only after the list is filled, so the list view sees the loaded
		// count when it lays out.
		ContactAdpater adpater = new ContactAdpater(this);
		listView.setAdapter(adpater);
		listView.setOnItemClickListener(this);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	//保存用户联系人
	private void saveUserContact()
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position maps straight into the static list because the adapter shows that list in
		// the same order.
		Contact contact = contacts.get(position);
		if (contact != null)
		{
			Intent intent = new Intent();
			// This putExtra requires Contact to be Parcelable or Serializable; the caller reads it
			// back under the key "contact".
			intent.putExtra("contact", contact);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	class ContactAdpater extends BaseAdapter
	{

		private Context context;

		public ContactAdpater(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Reads the static list's current size on each call.
			return contacts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Contact contact = contacts.get(position);
			ViewHolder viewHolder = null;
			// Reused rows keep their ViewHolder in the view tag, so findViewById runs once per
			// inflated row.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.ppd_contact_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
				viewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(contact.getName());
			viewHolder.number.setText(contact.getNumber());
			return convertView;
		}

		class ViewHolder
		{
			TextView name;

			TextView number;
		}

	}

}
