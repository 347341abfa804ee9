package com.evlevio.personalcontacts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.activity.ContactsFragment;
import com.evlevio.personalcontacts.contacts.ContactDetailActivity;
import com.evlevio.personalcontacts.entity.ContactDataBean;

import java.util.Locale;

/**
 * 带字母索引的联系人列表：内含列表、居中显示当前字母的提示框，并驱动ContactsFragment的悬浮分组标题
 */
public class AlphabetListView extends FrameLayout {

	public interface AlphabetPositionListener {
		/** 返回该字母第一项的位置，没有则为-1 */
		int getPosition(String letter);
	}

	/** 手指是否在字母条上 */
	public boolean isTouchingStrip = false;
	public AlphabetPositionListener positionListener;
	public TextView mTextView;
	public Handler mHandler;
	public Runnable mHideIndicator;
	public int indicatorDuration = 1000;
	public ListView mListView;
	private ContactsFragment cm;

	public AlphabetListView(Context context) {
		super(context);
		init(context);
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mTextView = new TextView(context);
		mTextView.setTextSize(40);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setVisibility(View.GONE);
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		addView(mTextView, new LayoutParams(size, size, Gravity.CENTER));

		mHandler = new Handler();
		mHideIndicator = new Runnable() {
			@Override
			public void run() {
				mTextView.setVisibility(View.GONE);
			}
		};
	}

	public void setCm(ContactsFragment cm) {
		this.cm = cm;
	}

	public void setAdapter(final ListAdapter adapter, AlphabetPositionListener listener) {
		positionListener = listener;
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactDataBean bean = (ContactDataBean) adapter.getItem(position);
				if (bean.isHead) {
					return;
				}
				Intent intent = new Intent(getContext(), ContactDetailActivity.class);
				intent.putExtra("position", position);
				getContext().startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateBoard(firstVisibleItem);
			}
		});
	}

	/**
	 * 悬浮标题显示第一可见项所在分组的字母；在总数标题处隐藏
	 */
	private void updateBoard(int firstVisibleItem) {
		if (cm == null || cm.board == null) {
			return;
		}
		if (GlobalUtil.contactsListData == null || firstVisibleItem >= GlobalUtil.contactsListData.size()) {
			cm.board.setVisibility(View.GONE);
			return;
		}
		ContactDataBean bean = GlobalUtil.contactsListData.get(firstVisibleItem);
		if (bean.isTotalHead || bean.contactSort == null || bean.contactSort.length() == 0) {
			cm.board.setVisibility(View.GONE);
			return;
		}
		cm.name.setText(bean.contactSort.substring(0, 1).toUpperCase(Locale.getDefault()));
		cm.board.setVisibility(View.VISIBLE);
	}
}
