/*
 * Sets up a shared title bar in an activity: the title text, a back button that closes the
 * activity, and a refresh button that is only shown or hidden. initalTitle looks the views up by
 * id in the activity's layout, so it must run after that layout is set. It keeps the two buttons
 * so the getters return them afterwards.
 */
package com.evlevio.enterprisecontact.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;

public class TitleUtil {
	private TextView titleRefersh;
	private Button btnBack;
	private Button btnRefersh;
	
	
	public Button getBtnBack() {
		return btnBack;
	}

	public void setBtnBack(Button btnBack) {
		this.btnBack = btnBack;
	}

	public Button getBtnRefersh() {
		return btnRefersh;
	}

	public void setBtnRefersh(Button btnRefersh) {
		this.btnRefersh = btnRefersh;
	}

	public void initalTitle(final Activity context,String titleText,boolean showBack,boolean showRefersh){
		
		// A null title leaves whatever text the layout already shows.
		if(titleText!=null){
			TextView tvTitle=(TextView) context.findViewById(R.id.textTitleContent);
			tvTitle.setText(titleText);
			TypeFaceUtil.setDefaultTypeFace(context, tvTitle);
		}
		
		btnBack=(Button) context.findViewById(R.id.buttonTitleBack);
		//配置返回按钮
		if(showBack){
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
		}else{
			btnBack.setVisibility(View.GONE);
		}
		
		
		btnRefersh=(Button) context.findViewById(R.id.buttonTitleRefresh);
		//配置刷新按钮
		if(showRefersh){
			btnRefersh.setVisibility(View.VISIBLE);
			
		}else{
			btnRefersh.setVisibility(View.GONE);
		}
		
	}
	
}
