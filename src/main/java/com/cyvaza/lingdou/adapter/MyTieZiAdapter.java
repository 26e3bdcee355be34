/*
 * Lists MyTieZiBean posts in rows of full screen width and one sixth of screen height, caching
 * child views in a ViewHolder tagged on each inflated row. On each bind it writes four fields from
 * the bean at that position: the circle name in 【 】 brackets, the title, the time and the comment
 * count. The holder also caches tiezi_img, layout_tiezi_img and tiezi_lastComment, which getView
 * never writes, so those show whatever the item_mytiezi layout defines.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyTieZiBean;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MyTieZiAdapter extends BaseAdapter{
	private Activity activity;
	private List<MyTieZiBean> list;
	private ListView mListView;
	private ImageDownloader mDownloader;
	private LayoutInflater layoutInflater;
	public MyTieZiAdapter(Activity activity,List<MyTieZiBean> list,ListView mListView){
		this.activity=activity;
		this.list=list;
		this.mListView=mListView;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean; callers index the list for the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder holder =null;
		// The layout is inflated and its views looked up only when no recycled row is supplied.
		if(convertView==null){
			holder =new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_mytiezi, null);
			// A 1920-pixel-tall screen gives 320-pixel rows; the params are applied to the inner
			// layout_mytiezi_item view.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(SConfig.screen_width,SConfig.screen_height/6);//参数1 为需要设置的宽度, 参数2 为需要设置的高度
			holder.view=convertView.findViewById(R.id.layout_mytiezi_item);
			holder.view.setLayoutParams(params);//设置宽度,高度
			holder.tiezi_img=(ImageView) convertView.findViewById(R.id.tiezi_img);//图片
			holder.view_tiezi_img=convertView.findViewById(R.id.layout_tiezi_img);//图片
			holder.tiezi_QuanZi=(TextView) convertView.findViewById(R.id.tiezi_QuanZi);//圈子
			holder.tiezi_Title =(TextView) convertView.findViewById(R.id.tiezi_Title);//贴子标题
			holder.tiezi_Time =(TextView) convertView.findViewById(R.id.tiezi_Time);//最后回复时间
			holder.tiezi_LastComment=(TextView) convertView.findViewById(R.id.tiezi_lastComment);//最后评论
			holder.tiezi_Comment=(TextView) convertView.findViewById(R.id.tiezi_Comment);//已评论
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
			// Fields are written only while the list has items.
			if(list.size()>0){
				holder.tiezi_QuanZi.setText("【"+list.get(position).getTz_QuanZi()+"】");
				holder.tiezi_Title.setText(list.get(position).getTz_Title());
				holder.tiezi_Time.setText(list.get(position).getTz_Time());
				holder.tiezi_Comment.setText(list.get(position).getTz_Comment());
			}
		return convertView;
	}
	private class ViewHolder {
		private ImageView tiezi_img;//图像
		private View view_tiezi_img;//图像2
		private TextView tiezi_QuanZi;//圈子
		private TextView tiezi_Title;//标题
		private TextView tiezi_Time;//时间
		private TextView tiezi_LastComment;//最后评论
		private TextView tiezi_Comment;//评论量
		private View view;
	}
}
