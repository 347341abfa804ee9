package com.evlevio.enterprisecontact.observer;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.List;

public class SmsContentObserver extends ContentObserver {

	private static final String TAG="短信观察";
	private Context m_Context;
	public SmsContentObserver(Context context,Handler handler)
	{
		super(handler);
		m_Context = context;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Log.d(TAG, "收到onChange");		
		//*******************如果关闭短信提示功能************************* 
		if(!SystemPreference.getEnableeSMSTip(m_Context))
		{
			Log.d(TAG,"短信内容修改功能已经关闭");
			return;
		}
		
		Resources res = m_Context.getResources();
		final String app_name = res.getString(R.string.app_name);
		res.getString(R.string.server_web_home);
		Cursor cur = null;
		try {
			cur = m_Context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date desc");
			final String description;
			if("云翼通讯录".equals(app_name))
				description="云翼提示";
			else
				description=app_name+"提示";
			// 写入短信数据库
			if (cur != null)
			{
				String inbox_content="[云翼通讯录]";
				int num = 0;
				while (cur.moveToNext() && num < 5) {
					num++;
					String id = cur.getString(cur.getColumnIndex("_id"));
					String address = cur.getString(cur.getColumnIndex("address"));
					String body = cur.getString(cur.getColumnIndex("body"));
					String isRead = cur.getString(cur.getColumnIndex("read"));
					System.out.println("短信_id" + id);
					System.out.println("短信address" + address);
					System.out.println("短信body" + body);
					System.out.println("短信read" + isRead);

					//*******************如果已经标记则退出，如果是通信助理做特殊处理************************* 
					if (address != null)
					{						
						if(body.contains(inbox_content)||body.contains(app_name))
						{
							Log.d(TAG,"短信已经标记");
							break;
						}
						else
						{
							String contactName=null;
							//如果是通信助手的短信就要拿出真实的通话人               
							if("106591141".equals(address)&& body != null && body.matches("通信助理温馨提示：\\d{11}在.*"))
                            {   
                                String taddress=body.substring(9, 20);
                                Log.d(TAG,"通信助理信息");
                                
                                if(taddress.matches("\\d{11}"))
                                {                                
                                	address = taddress;
                                	contactName=getUserNamesByPhoneNumber(address);
                                	if (null!=contactName) {
                                		body = body + " \n~~~~~" + description
                            					+ "~~~~~\n来电人：" + contactName
                            					+ "   \n本内容由["
                            					+ app_name + "]自动添加，如需关闭此功能请到"
                            					+ app_name + "中进行设置。";
									}
                                	else
                                		Log.d(TAG,"非云翼通讯录用户");
                                }                                                                
                                else 
                                {
                                	Log.d(TAG,"非手机号码");                                    
                                }                                                       
                            }
							else if(address.startsWith("10659189")&& body != null && body.matches("邮件提醒:\\["+"\\d{11}\\].*"))
							{
								String tAdd = body.substring(6, 17);
								if(tAdd.matches("\\d{11}"))
								{                                
									address = tAdd;
									contactName=getUserNamesByPhoneNumber(address);
									if (null!=contactName) {
										body = body + " \n~~~~~" + description
		                    					+ "~~~~~\n邮件来自：" + contactName
		                    					+ "   \n本内容由["
		                    					+ app_name + "]自动添加，如需关闭此功能请到"
		                    					+ app_name + "中进行设置。";
									}
									else
										Log.d(TAG,"非云翼通讯录用户");
								}                                                                
								else
								{
									Log.d(TAG,"非手机号码");
								}
								
							}
							else if((address.startsWith("10659200205")||address.startsWith("15300000000"))&& body != null)
							{						
								// 清空指令短信
								if (body.matches("qcyytxl"))
								{
									Log.d(TAG,"清空手机数据");
									DBUtil.getInstance(m_Context).clearClientData(m_Context);
								}
								else {
									contactName = getUserNamesByPhoneNumber(address);
									if (null != contactName) {
										body = body
												+ " \n~~~~~"
												+ description
												+ "~~~~~\n来自："
												+ contactName
												+ "   \n本内容由["
												+ app_name
												+ "]自动添加，如需关闭此功能请到"
												+ app_name + "中进行设置。";
									} else
										Log.d(TAG, "非云翼通讯录用户");
								}
							}
							else
							{					
								contactName=getUserNamesByPhoneNumber(address);
								if (null != contactName) {
									body = body
											+ " \n~~~~~"
											+ description
											+ "~~~~~\n来自："
											+ contactName
											+ "   \n本内容由["
											+ app_name
											+ "]自动添加，如需关闭此功能请到"
											+ app_name + "中进行设置。";
								} else
									Log.d(TAG, "非云翼通讯录用户");
							}
							//写入body(注意：address,是否已读等不能修改)
							if (contactName!=null) {
								ContentValues values = new ContentValues();
								values.put("body", body);
								m_Context.getContentResolver().update(
										Uri.parse("content://sms/inbox"),
										values, " _id=?", new String[] { id });
								//改变短信后cursor要重置
								cur.moveToFirst();
								continue;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cur != null)
					cur.close();
			} catch (Exception e) {
			}
		}
	}

	private String getUserNamesByPhoneNumber(String phoneNumber)
	{
		String names=null;
		List<UserInfo> infos = UserInfoDao.getInstance(m_Context).getRecordByPhoneNumber(phoneNumber);
		if (infos != null&&infos.size()>0) {
			if(infos.size()==1)
			{
				UserInfo info=infos.get(0);
				names = info.getUserName();
			}
			else
			{
				String userNames="";
				for (int i = 0; i < infos.size() && i <= 10; i++) {
					UserInfo info=infos.get(i);
					if(userNames.contains(info.getUserName()))
					{
						continue;
					}
					else
					{
						if(!"".equals(userNames))
						{
							userNames=userNames+"、"+info.getUserName();
						}
						else
						{
							userNames=userNames+ info.getUserName();
						}
					}
						
				}
				names=userNames;
			}
		}
		return names;
	}
}
