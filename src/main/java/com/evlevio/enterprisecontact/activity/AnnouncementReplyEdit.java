/*
 * Lets the user write a reply to the notice whose id arrives in the "noticeId" extra and send it
 * to the server. The send button in the custom title starts sendReply. sendReply rejects empty
 * text and otherwise asks for confirmation with a message that depends on the secret checkbox. On
 * confirmation, send shows a progress dialog, fills a ReplyInfo and posts it on a background
 * thread. The server's result message comes back through the handler, which dismisses the progress
 * dialog, shows it as a toast and closes the screen.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;

/**
 * 通知回复编辑界面
 */
public class AnnouncementReplyEdit extends Activity
{
	private EditText editTextReplyContent;
	private CheckBox isSecret;
	private Button buttonSend;
	private String noticeId;		//通知ID
	private HttpResponseInfo response;
	private ProgressDialog progressDialogReply;
    private Context context;
	/**
	 * The message code that the worker thread posts and the handler's switch matches.
	 */
	private final int	MESSAGE_SEND_REPLY = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.announcement_reply_edit);
		this.initialViews();
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initialViews()
	{
		this.setTitle();
		// setViews must run before the font change, because it is where context is first assigned.
		this.setViews();
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativelayout_reply_edit);
		TypeFaceUtil.changeViewFont(context, rl);
	}
	
	/**
	 * 设置标题头
	 */
	private void setTitle()
	{
	}
	
	/**
	 * 设置界面细节
	 */
	private void setViews()
	{
        // Every dialog, toast and font call in this class uses this field, so nothing may use it
        // before setViews runs.
        this.context = this;
		noticeId = getIntent().getStringExtra("noticeId");
		
		// This works only because onCreate requested FEATURE_CUSTOM_TITLE before setContentView.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.notice_list_title);
		TitleUtil t = new TitleUtil();
		t.initalTitle(this, this.getResources().getString(R.string.title_reply), true, true);
		
		editTextReplyContent = (EditText) findViewById(R.id.edittext_reply);
		isSecret = (CheckBox) this.findViewById(R.id.checkBox_isSecret);
		// The title layout's refresh button is reused and relabelled as the send button.
		buttonSend = (Button) this.findViewById(R.id.buttonTitleRefresh);
		buttonSend.setText(this.getResources().getString(R.string.common_send));
		buttonSend.setOnClickListener(onclicklistenerSendReply);
	}
	
	/**
	 * 发送回复
	 */
	OnClickListener onclicklistenerSendReply = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opened from a reply's row, the reply refers to that reply; otherwise to none.
			String referReplyId = getIntent().getStringExtra("referReplyId");
			sendReply(referReplyId == null ? "" : referReplyId, editTextReplyContent.getText().toString());
		}
	};
	
	/**
	 * 发送回复
	 * 
	 * @param referReplyId 被回复信息的ID
	 */
	private void sendReply(final String referReplyId, final String replyContent)
	{
		// The text is not trimmed, so only a completely empty field gets the prompt, and
		// whitespace-only text is sent.
		if("".equals(replyContent))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			Dialog d = builder
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(this.getResources().getString(R.string.message_need_reply_content))
				.setNegativeButton(this.getResources().getString(R.string.common_confirm), null).create();
			d.show();
	        TypeFaceUtil.changeDialogFont(context, d);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String message = "";
			// The confirm message tells the user who will be able to see the reply, based on the
			// secret checkbox.
			if(isSecret.isChecked())
			{
				message = this.getResources().getString(R.string.message_reply_viewable_only_sender);
			}
			else
			{
				message = this.getResources().getString(R.string.message_reply_viewable_all);
			}
			
			Dialog d = builder
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(this.getResources().getString(R.string.common_tip_title))
				.setMessage(message)
				.setPositiveButton(this.getResources().getString(R.string.common_confirm), 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							send(referReplyId, replyContent);
						}
					})
				.setNegativeButton(this.getResources().getString(R.string.common_cancel), null).create();
			d.show();
	        TypeFaceUtil.changeDialogFont(context, d);
		}
	}
	
	/**
	 * 发送回复
	 */
	
	private void send(final String referReplyId, final String replyContent)
	{
		final ReplyInfo replyInfo = new ReplyInfo();
		// Whether or not the progress dialog can be shown, the finally block still builds and
		// sends the reply.
		try
		{
			progressDialogReply = new ProgressDialog(context);
			//设置ProgressDialog 提示信息
			progressDialogReply.setMessage(this.getResources().getString(R.string.common_commiting));
			progressDialogReply.show();
            TypeFaceUtil.changeDialogFont(context, progressDialogReply);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			replyInfo.setNoticeId(noticeId);
			replyInfo.setReplyUserId(GlobalUtil.getUserInfo(context).getId());
			replyInfo.setReplyContent(replyContent);
			replyInfo.setReferReplyId(referReplyId);
			
			if(isSecret.isChecked())
			{
				// Scope 1 goes with the message that only the sender can view the reply; scope 2
				// goes with the message that everyone can.
				replyInfo.setViewScope(1);
			}
			else
			{
				replyInfo.setViewScope(2);
			}
			
			// The server call runs off the UI thread. Its result is stored in the response field
			// and handed back as a message, because only the main thread may touch views.
			new Thread()
			{
				@Override
				public void run()
				{
					response = ReplyInterface.getInstance(context).sendReply(replyInfo, null);
					Message message = new Message();
					message.what = MESSAGE_SEND_REPLY;
					message.obj = response.getResultInfo().getMessage();
					handler.sendMessage(message);
				}
			}.start();
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so this handler is bound to the main
	 * looper.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_SEND_REPLY:
					// The progress dialog may be null or already gone, because creating or showing
					// it can fail inside send.
					if(progressDialogReply != null && progressDialogReply.isShowing())
					{
						progressDialogReply.dismiss();
					}
					ToastUtil.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					finish();
					break;
			}
			super.dispatchMessage(msg);
		};
	};
}
