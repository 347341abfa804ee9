/*
 * Builds a bottom popup that lists the given users in a ListView and passes each row tap to the
 * caller's OnItemClickListener. All setup happens in the constructor, and the caller is left to
 * show the window.
 */
package com.evlevio.enterprisecontact.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.UserChooseListAdapter;

import java.util.List;

public class ActionSheetPopupWindow extends PopupWindow {
	/** popupWindow视图 */
	private View mMenuView;
        private Button btn_take_photo, btn_pick_photo, btn_cancel;

        @SuppressWarnings("deprecation")
        public ActionSheetPopupWindow(Activity context,
                        OnItemClickListener itemsOnClick,List userList) {
                super(context);
                LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout is inflated with a null parent, so its root layout params are dropped
                // and the window size comes only from the setWidth and setHeight calls below.
                mMenuView = inflater.inflate(R.layout.user_choose_view, null);
                ListView lv = (ListView) mMenuView.findViewById(R.id.userChoose_listView);
    		UserChooseListAdapter adapter = new UserChooseListAdapter(context, userList);
    		lv.setAdapter(adapter);
    		// Row clicks go straight to the caller's listener. Nothing here dismisses the popup on
    		// a click.
    		lv.setOnItemClickListener(itemsOnClick);
                // 设置弹出窗体的View
                this.setContentView(mMenuView);
                // 设置弹出窗体的宽
                this.setWidth(LayoutParams.FILL_PARENT);
                // 设置弹出窗体的高
                this.setHeight(LayoutParams.WRAP_CONTENT);
                // 设置弹出窗体可点击
                this.setFocusable(true);

                // 设置弹出窗体动画效果
                this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

                // These calls run after setFocusable(true), so their values win. The window ends
                // up unfocusable, and touches outside it do not close it.
                this.setFocusable(false);  
                this.setOutsideTouchable(false);
        }

}
