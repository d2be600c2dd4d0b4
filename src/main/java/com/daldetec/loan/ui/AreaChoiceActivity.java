/*
 * Lets the user pick a school area from a list read from the local database, either by scrolling
 * letter-grouped sections or by typing a keyword. onCreate builds the views with the keyword box
 * disabled and the side index hidden, then starts LoadSchoolAreaTask. That task reads the areas
 * off the main thread, groups them by the first letter of their pinyin, sorts the groups and their
 * members, and publishes the letter list to the side bar. When it finishes it fills the grouped
 * adapter and the filter adapter and enables the keyword box. Whichever list the user taps, the
 * same listener returns the chosen area and closes the screen.
 */
package com.daldetec.loan.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetec.loan.R;
import com.daldetec.loan.adapter.FilterArrayAdapter;
import com.daldetec.loan.adapter.StringGroupAdapter;
import com.daldetec.loan.custom.view.SideBar;
import com.daldetec.loan.db.DaldeTecDBHelper;
import com.daldetec.loan.db.DaldeTecDao;
import com.daldetec.loan.model.db.SchoolArea;
import com.daldetec.loan.utils.HanziToPinyin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AreaChoiceActivity extends BaseActivity {

	ExpandableListView mGroupExpandableListView;
	ListView mKeyWordsFilterListView;
	EditText mKeyWordsEditText;
	ImageView mKeyWordsCleanImageView;

	StringGroupAdapter mAreaGroupApapter;
	FilterArrayAdapter mKeyWordsFilterAdapter;

	private List<String> mSchoolAreaStrings;
	private SideBar mGroupIndexSideBar;
	
	/**
	 * Key of the String extra that carries the chosen area in the result Intent built by
	 * mOnAreaCheckListener.
	 */
	public static final String EXTRA_KEY_SCHOOL_AREA = "school_area";

	/**
	 * Shared by the filter list and the grouped list, so a tap in either returns RESULT_OK with
	 * the area under EXTRA_KEY_SCHOOL_AREA and finishes the screen.
	 */
	private FilterArrayAdapter.OnTextCheckListener mOnAreaCheckListener = new FilterArrayAdapter.OnTextCheckListener() {

		@Override
		public void onTextCheck(String area) {
			Intent data= new Intent();
			data.putExtra(EXTRA_KEY_SCHOOL_AREA, area);
			setResult(RESULT_OK, data);
			finish();
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_activity_area_choice);

		// Must come after setContentView, because BaseActivity looks up the title and back views
		// in the inflated layout.
		initTitileBar();

		// Views and adapters are created before loading starts, so the task's UI-thread callbacks
		// find them already set.
		initViews();
		loadSchoolAreaData();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected String getTag() {
		return "选择地区";
	}

	private void initViews() {
		initKeyWordsEditText();
		initKeyWordsCleanImageView();
		initKeyWordsFilterListView();
		initGroupExpandListView();
		initSideBar();
	}

	private void initKeyWordsEditText() {
		mKeyWordsEditText = (EditText) findViewById(R.id.et_area_choise_key_words);
		// Stays disabled until onPostExecute has given the filter adapter its data.
		mKeyWordsEditText.setEnabled(false);

		mKeyWordsEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Empty text hides the match list and the clear icon; any other text shows both
				// and runs the adapter's filter on the whole current text.
				if(TextUtils.isEmpty(charSequence)) {
					mKeyWordsFilterListView.setVisibility(View.GONE);
					mKeyWordsCleanImageView.setVisibility(View.GONE);
				} else {
					mKeyWordsCleanImageView.setVisibility(View.VISIBLE);
					mKeyWordsFilterListView.setVisibility(View.VISIBLE);
					mKeyWordsFilterAdapter.getFilter().filter(charSequence);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {}
		});
	}

	private void initKeyWordsCleanImageView() {
		mKeyWordsCleanImageView = (ImageView) findViewById(R.id.iv_area_choice_key_words_clean);
		
		mKeyWordsCleanImageView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Setting null leaves the box empty, which fires onTextChanged with empty input
				// and so hides the match list and this icon.
				mKeyWordsEditText.setText(null);
			}

		});
	}

	private void initKeyWordsFilterListView() {
		mKeyWordsFilterListView = (ListView) findViewById(R.id.lv_area_choise_match);

		mKeyWordsFilterAdapter = new FilterArrayAdapter(this, mOnAreaCheckListener);
		mKeyWordsFilterListView.setAdapter(mKeyWordsFilterAdapter);
	}

	private void initGroupExpandListView() {
		mGroupExpandableListView = (ExpandableListView) findViewById(R.id.elv_area_choise_group);

		// 单纯为了屏蔽group的点击
		mGroupExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group header neither expands nor
				// collapses it.
				return true;
			}

		});

		mAreaGroupApapter = new StringGroupAdapter(this, mGroupExpandableListView, mOnAreaCheckListener);
		mGroupExpandableListView.setAdapter(mAreaGroupApapter);
	}

	private void initSideBar() {
		mGroupIndexSideBar = (SideBar) findViewById(R.id.sb_area_choise_index);
		// Kept hidden until onPostExecute, after the letters have been published.
		mGroupIndexSideBar.setVisibility(View.GONE);

		mGroupIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String index) {
				// Maps the touched letter to its group index in the adapter and scrolls the list
				// so that group is selected.
				int pos = mAreaGroupApapter.getGroupPosition(index);
				mGroupExpandableListView.setSelectedGroup(pos);
			}

		});

		TextView indexTextView = (TextView) findViewById(R.id.tv_area_choise_index);
		mGroupIndexSideBar.setTextView(indexTextView);
	}

	private void loadSchoolAreaData() {
		LoadSchoolAreaTask task = new LoadSchoolAreaTask();
		// From Honeycomb on, execute() runs tasks one after another on a single serial queue, so
		// the pool executor is named explicitly; older versions use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 放到线程池中并行执行
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Loads and groups the areas off the UI thread; the progress type carries the letter index
	 * array, and the result is the sorted group list.
	 */
	public class LoadSchoolAreaTask extends AsyncTask<Void, String[], List<StringGroupAdapter.StringGroup>> {

		@Override
		protected List<StringGroupAdapter.StringGroup> doInBackground(Void... params) {
			List<SchoolArea> mSchoolAreas = getSchoolAreaListFromDB();
			// Kept on the activity so onPostExecute can hand the flat list to the filter adapter;
			// it is null when the database read failed.
			mSchoolAreaStrings = getSchoolAreaStrings(mSchoolAreas);

			HashMap<String, List<String>> groupMap = groupSchoolArea(mSchoolAreas);
			List<StringGroupAdapter.StringGroup> groups = sortSchoolAreas(groupMap);

			String indexs[] = getLetterIndexs(groups);
			// The letters are published before returning, so the side bar is updated on the UI
			// thread through onProgressUpdate.
			publishProgress(indexs);

			return groups;
		}

		@Override
		protected void onProgressUpdate(String[]... values) {
			String indexs[] = values[0];
			if(mGroupIndexSideBar != null && indexs != null) {
				// The letters go into a static field of SideBar, shared by every SideBar instance;
				// postInvalidate then redraws the view with them.
				SideBar.letters = indexs;
				mGroupIndexSideBar.postInvalidate();
			}
		}

		/**
		 * Runs on the UI thread after doInBackground. The keyword box is enabled only after both
		 * adapters have been given their data.
		 */
		protected void onPostExecute(List<StringGroupAdapter.StringGroup> result) {
			mAreaGroupApapter.setData(result);
			mGroupIndexSideBar.setVisibility(View.VISIBLE);

			mKeyWordsEditText.setEnabled(true);
			mKeyWordsFilterAdapter.setData(mSchoolAreaStrings);
		}

	}

	private List<SchoolArea> getSchoolAreaListFromDB() {
		List<SchoolArea> mSchoolAreas = null;
		
		SQLiteDatabase db = null;
		try {
			// Any exception while opening or querying is printed, the database is closed, and null
			// is returned; the grouping and indexing helpers below pass that null on.
			db = DaldeTecDBHelper.getInstance().openDatabase();

			mSchoolAreas = DaldeTecDao.getSchoolAreaList(db);
			DaldeTecDBHelper.closeDatabase(db);
			
		} catch (Exception e) {
			e.printStackTrace();
			DaldeTecDBHelper.closeDatabase(db);
			mSchoolAreas = null;
		}

		return mSchoolAreas;
	}

	private List<String> getSchoolAreaStrings(List<SchoolArea> mSchoolAreas) {
		List<String> list = null;

		if(mSchoolAreas != null) {
			list = new ArrayList<String>();

			int size = mSchoolAreas.size();
			for(int i = 0; i < size; ++i) {
				// Keeps database order; this flat list backs the keyword filter, while the grouped
				// lists are sorted separately.
				list.add(mSchoolAreas.get(i).getArea());
			}
		}

		return list;
	}

	/**
	 * Builds a map from an upper-case first letter to the area names whose pinyin starts with it,
	 * keeping database order within each list. For example, an area whose pinyin starts with b is
	 * added under key B.
	 */
	private HashMap<String, List<String>> groupSchoolArea(List<SchoolArea> mSchoolAreas) {
		HashMap<String, List<String>> groupMap = null;
		if(mSchoolAreas != null){
			groupMap = new HashMap<String, List<String>>();
			for (SchoolArea area : mSchoolAreas) {
				String pinyin = getPinYin(area.getArea());
				// 多音字“重”被转成zhong，重庆市按chong归组
				if("zhongqingshi".equals(pinyin)) {
					pinyin = "chongqingshi";
				}
				// The first character of the lower-cased pinyin, upper-cased, is the group key; a
				// token kept as source text supplies its own first character.
				String letter = String.valueOf(pinyin.toUpperCase().charAt(0));
				if (groupMap.containsKey(letter)) {
					groupMap.get(letter).add(area.getArea());
				} else {
					ArrayList<String> list = new ArrayList<String>();
					list.add(area.getArea());
					groupMap.put(letter, list);
				}
			}
		}
		return groupMap;
	}

	/**
	 * Turns the letter map into a list of groups ordered by key, with each group's names sorted by
	 * Chinese-locale collation.
	 */
	private List<StringGroupAdapter.StringGroup> sortSchoolAreas(HashMap<String, List<String>> groupMap) {
		List<StringGroupAdapter.StringGroup> groupList = null;

		if(groupMap != null) {
			groupList = new ArrayList<StringGroupAdapter.StringGroup>();

			// 将map.key按照字母顺序排序
			Object[] keyArray = groupMap.keySet().toArray();
			// HashMap keys have no fixed order, so they are sorted; the String keys compare by
			// natural order, putting A before B and so on.
			Arrays.sort(keyArray);
			for (int i = 0; i < keyArray.length; i++) {
				StringGroupAdapter.StringGroup dataGroup = new StringGroupAdapter.StringGroup();
				dataGroup.letterIndex = String.valueOf(keyArray[i]);
				List<String> areas = groupMap.get(keyArray[i]);

				// Sorts the map's own list in place, so childList is that same sorted list.
				Collections.sort(areas, Collator.getInstance(Locale.CHINA));

				dataGroup.childList = areas;
				groupList.add(dataGroup);
			}
		}

		return groupList;
	}

	/**
	 * Returns one letter per group in group order, so entry i in the side bar matches group i; a
	 * null list gives null.
	 */
	private String[] getLetterIndexs(List<StringGroupAdapter.StringGroup> groupDatas) {
		String[] indexs = null;

		if(groupDatas != null) {
			int size = groupDatas.size();
			indexs = new String[size];
			for(int i = 0; i < size; ++i) {
				indexs[i] = groupDatas.get(i).letterIndex;
			}
		}

		return indexs;
	}

	/**
	 * Joins the pinyin of each token, or the token's source text when it is not pinyin, and
	 * lowercases the result; with no tokens it returns an empty string.
	 */
	private String getPinYin(String str) {
		List<HanziToPinyin.Token> token = HanziToPinyin.getInstance().get(str);
		StringBuilder pinyin = new StringBuilder();

		if(token != null && token.size() > 0) {
			for (HanziToPinyin.Token word : token) {
				// 类型2为拼音，取其拼音；其他原样保留
				if (HanziToPinyin.Token.PINYIN == word.type) {
					pinyin.append(word.target);
				} else {
					pinyin.append(word.source);
				}
			}
		}

		return pinyin.toString().toLowerCase();
	}

}
