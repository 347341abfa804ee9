/*
 * Contact list with an alphabet index. onCreateView wires the list, the two MoveLayout boards and
 * the AlphaView, and gives the adapter the current static GlobalUtil.contactsListData; initData
 * then reloads that list on a worker thread, and message 1 on the main-thread handler pushes the
 * new list into the adapter. The alphabet listener maps a letter to the first contact whose sort
 * key starts with it.
 */
package com.evlevio.personalcontacts.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.personalcontacts.adapter.ContactAdapter;
import com.evlevio.personalcontacts.utils.ContactUtil;
import com.evlevio.personalcontacts.view.AlphaView;
import com.evlevio.personalcontacts.view.AlphabetListView;
import com.evlevio.personalcontacts.view.MoveLayout;

public class ContactsFragment extends Fragment {

	private ContactAdapter adapter;
	private AlphabetListView alphabetListView;
	private AlphaView alphaView;
	public MoveLayout board;
	public TextView name;
	public MoveLayout move_board;
	public TextView move_name;
	private GlobalUtil mAPP = null;
	private Activity mActivity;
	private ImageButton btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
		// Assumes the application object is a GlobalUtil; any other application class fails this
		// cast.
		mAPP = (GlobalUtil) mActivity.getApplication();
		System.out.println("ContactsFragment onCreate ::");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_main_layout_test, container, false);
		
		board = (MoveLayout) view.findViewById(R.id.board);
		board.setBackgroundColor(getResources().getColor(R.color.contact_divd_color));
		name = (TextView) board.findViewById(R.id.name);

		move_board = (MoveLayout) view.findViewById(R.id.move_board);
		move_board.setBackgroundColor(getResources().getColor(R.color.contact_divd_color));
		move_name = (TextView) move_board.findViewById(R.id.move_name);

		alphabetListView = (AlphabetListView) view.findViewById(R.id.list_view);
		alphabetListView.setCm(this);

		adapter = new ContactAdapter(getActivity(), GlobalUtil.contactsListData,
				R.layout.contact_item);
		// The reload finishes through the main-thread handler, which cannot run until onCreateView
		// returns, so setAdapter below always precedes changeData.
		initData();
		alphabetListView.setAdapter(adapter, alphabetPositionListener);

		alphaView = (AlphaView) view.findViewById(R.id.ss);
		alphaView.alphabetListView = alphabetListView;
		
		btn_back=(ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(keyBoardListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private View.OnClickListener keyBoardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Back is passed to the application-level handler as message 6 instead of being
				// handled here.
				mAPP.getHandler().sendEmptyMessage(6);
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		new Thread() {
			public void run() {
				GlobalUtil.contactsListData = ContactUtil.getAllBeans();
				handler.sendEmptyMessage(1);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Any exception, such as one from a null list after the reload, is printed and
				// dropped.
				try {
					adapter.changeData(GlobalUtil.contactsListData);
					if (GlobalUtil.contactsListData.size() == 0) {
						ToastUtil.makeText(getActivity(), "当前没有联系人", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	private AlphabetListView.AlphabetPositionListener alphabetPositionListener = new AlphabetListView.AlphabetPositionListener() {

		@Override
		public int getPosition(String letter) {
			// Linear scan comparing the upper-cased first character of contactSort with the
			// letter, so the letter must be upper case: for "B", keys "amy", "bob" return 1. An
			// entry with a null or empty key ends the search with -1, and -1 also means no match
			// or no list.
			if (GlobalUtil.contactsListData != null) {
				for (int i = 0; i < GlobalUtil.contactsListData.size(); i++) {
					if (GlobalUtil.contactsListData.get(i).contactSort == null
							|| "".equals(GlobalUtil.contactsListData.get(i).contactSort)) {
						return -1;
					}
					Character l = GlobalUtil.contactsListData.get(i).contactSort
							.charAt(0);
					if (l.toString().toUpperCase().equals(letter)) {
						return i;
					}
				}
			}
			return -1;
		}
	};
}
