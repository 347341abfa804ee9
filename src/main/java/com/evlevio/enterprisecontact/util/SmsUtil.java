/*
 * Picks the recipients for a group text message through dialogs and hands them to the
 * message-sending screen. choiceSendMothed offers two choices: the first opens choiceGroup's
 * multi-choice dialog of the user's favorite groups, and the second starts
 * MutiSendMessageActivity. choiceGroup loads the groups and fills the static fields groupInfoList,
 * groupNames and groupCheckStatus. The checkbox listener and updateFavoriteUser read those fields
 * later, so they only work after choiceGroup has filled them. On confirm, the checked group ids
 * are joined with commas and passed to SendSmsActivity.
 */
package com.evlevio.enterprisecontact.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.MutiSendMessageActivity;
import com.evlevio.enterprisecontact.activity.NaviByNameActivity;
import com.evlevio.enterprisecontact.activity.SendSmsActivity;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;

import java.util.List;

public class SmsUtil {
	
	private static boolean[] groupCheckStatus;
	private static String[] groupNames;
	private static List<FavoriteGroupInfo> groupInfoList;
	
	public static void mutiSendMsgToGroupUsers(Context context,String groupIdStr){
		
		Intent sendIntent =new Intent(context, SendSmsActivity.class);
		
		// The extra holds a comma-separated id string such as the one updateFavoriteUser builds.
		sendIntent.putExtra("groupIds", groupIdStr);
        context.startActivity(sendIntent);
	}
	
	public static void choiceSendMothed(final Context context){
		String[] items={context.getResources().getString(R.string.sms_send_bygroup),
										context.getResources().getString(R.string.sms_send_bydepartment)};
		
		TextListAdapter adapter=new TextListAdapter(items, context);
		
		Dialog d=new AlertDialog.Builder(context)
		.setTitle(R.string.common_tip_select)
		.setAdapter(adapter,new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position in items, so these cases must follow the order of
				// that array.
				switch (which) {
				case 0:
					choiceGroup(context);
					break;
				case 1://按部门发送
					Intent sendContectIntent=new Intent(context,MutiSendMessageActivity.class);
			        context.startActivity(sendContectIntent);
					break;
				}
				
			}
			
		})
		.setNegativeButton(context.getResources().getString(R.string.common_cancel), null)
		.create();
		d.show();
		TypeFaceUtil.changeDialogFont(context, d);
	}
	
	/**
	 * 选择目标好友组
	 */
	public static void choiceGroup(final Context context){
		groupInfoList=FavoriteGroupInfoDao.getInstance(context)
				.getRecordListByUserIdAndEId(GlobalUtil.getUserInfo(context).getId(),
						GlobalUtil.getUserInfo(context).getEnterpriseId());
		
		// One extra slot holds the default group at index 0, and index i from 1 up holds
		// groupInfoList.get(i-1); for example, two stored groups give arrays of length 3.
		groupNames=new String[groupInfoList.size()+1];
		
		// The name the default group was given in the name tab's group panel, as stored there.
		groupNames[0]=context.getSharedPreferences(context.getPackageName(), 0).getString(NaviByNameActivity.class.getName()+".groupDefaultName."+GlobalUtil.getUserInfo(context).getId(), context.getResources().getString(R.string.common_default));
		
		// A new array on each call makes every box start unchecked, and the dialog uses it as its
		// initial checked state.
		groupCheckStatus=new boolean[groupInfoList.size()+1];

		for (int i=1;i<=groupInfoList.size() ;i++ ){       
			groupNames[i]=groupInfoList.get(i-1).getGroupName();       
        } 
		
		Dialog d=new AlertDialog.Builder(context)
		.setTitle(R.string.common_tip_select)
        .setMultiChoiceItems(
        		groupNames, 
        		groupCheckStatus, 
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {  
                        // Records each toggle through the static field, which points at the array
                        // made by the latest choiceGroup call.
                        SmsUtil.groupCheckStatus[which] = isChecked;
                    }
        })
        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                
            	updateFavoriteUser(context);
            }
        })
        .setNegativeButton(R.string.common_cancel, null)  
    	.create();
		d.show();
		TypeFaceUtil.changeDialogFont(context, d);
    }
	

	private static void updateFavoriteUser(final Context context) {
		// Stays null until the first checked entry, so null afterwards means nothing was chosen.
		String groupIds=null;
		for(int i=0; i<groupCheckStatus.length;i++){
			if(groupCheckStatus[i]){
				String fId;
				// The default group at index 0 uses the current user's id; for example, checking
				// it and the second stored group gives userId + "," +
				// groupInfoList.get(1).getId().
				if(i==0){
					fId=GlobalUtil.getUserInfo(context).getId();
				}else{
					FavoriteGroupInfo fInfo = groupInfoList.get(i-1);
					fId=fInfo.getId();
				}
				
				if(groupIds!=null){
					groupIds+=","+fId;
				}else{
					groupIds=fId;
				}
				
			}
		}
		
		if(groupIds!=null&&groupIds.length()>0){
			SmsUtil.mutiSendMsgToGroupUsers(context,groupIds);
		}else{
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}
	}

}
