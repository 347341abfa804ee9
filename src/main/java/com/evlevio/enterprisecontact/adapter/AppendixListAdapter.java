/*
 * Shows attachment rows with a name, a formatted size, a description and a delete button, reusing
 * rows through a ViewHolder tag. Inside AnnouncementEditActivity a row uses the attached File's
 * own name and length when one is set. There the delete button removes the entry from the caller's
 * list, rebinds the rows and asks the activity to recheck the attachment count. In any other
 * context the delete button is hidden and the stored name and size are shown.
 */
package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.AnnouncementEditActivity;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.util.FileUtil;

import java.util.List;

public class AppendixListAdapter extends BaseAdapter {
	
	private static final String IMAGE_UNSPECIFIED = "image/*";
	
	private List<AppendixInfo> fileList;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	public AppendixListAdapter(List<AppendixInfo> fileList,Context context)
	{
		this.fileList=fileList;
		this.context=context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Unlike the announcement adapters, this one needs a non-null list.
		return fileList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		
		if(convertView==null){
			
			viewHolder=new ViewHolder();
			
			convertView=inflater.inflate(R.layout.appendix_item,null);
			
			viewHolder.fileName=(TextView)convertView.findViewById(R.id.textview_fileName);
			viewHolder.filePath=(TextView)convertView.findViewById(R.id.textview_filePath);
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imageview_filetype);
			viewHolder.fileDesc=(TextView)convertView.findViewById(R.id.textview_fileDes);
			viewHolder.imageButton=(ImageView)convertView.findViewById(R.id.imagebutton_delete);
			
			convertView.setTag(viewHolder);
			
		}else{
			
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		AppendixInfo appendix=fileList.get(position);
		
		if(context instanceof AnnouncementEditActivity)
		{
			// An attached File supplies its live name and byte length; entries without one use the
			// stored fileName and fileSize.
			if(appendix.getFile()!=null){
				viewHolder.fileName.setText(appendix.getFile().getName());
				viewHolder.filePath.setText(FileUtil.getFileLength(appendix.getFile().length()));
			}else{
				viewHolder.fileName.setText(appendix.getFileName());
				viewHolder.filePath.setText(FileUtil.getFileLength(appendix.getFileSize()));
			}
		}else{
			viewHolder.imageButton.setVisibility(View.GONE);
			viewHolder.fileName.setText(appendix.getFileName());
			viewHolder.filePath.setText(FileUtil.getFileLength(appendix.getFileSize()));
		}
		
		viewHolder.fileDesc.setText(appendix.getFileDescrption());
		
		// The handler captures the position at bind time; notifyDataSetChanged then rebinds every
		// row, so the rows after the removed one get their new positions.
		viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppendixListAdapter.this.fileList.remove(position);
				AppendixListAdapter.this.notifyDataSetChanged();
				// 检查并显示附件数
				((AnnouncementEditActivity) context).checkSumAppSize(null);
			}
		});
		return convertView;
	}
	
	public final class ViewHolder{
		
		//fileName文件名称，filePath文件大小，fileDesc文件描述
		public TextView fileName;
		public TextView filePath;
		public ImageView imageView;
		public TextView fileDesc;
		public ImageView imageButton;
	}

	
}
