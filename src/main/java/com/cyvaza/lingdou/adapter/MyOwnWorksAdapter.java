/*
 * Binds a list of MyOwnWorksBean items to fixed-height ListView rows, and holds two private
 * helpers that parse "yyyy-MM-dd HH:mm:ss" strings. getView inflates item_myownworks only when it
 * gets no recycled row, and caches the child views in a ViewHolder stored as the row's tag. On
 * every call it copies the bean at that position into the text views. The adapter keeps the
 * caller's list object, so counts and contents reflect that list as it is at call time.
 * getDetailtimeCompared yields a millisecond difference as text, and getTimeCompared yields an
 * ordering code.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyOwnWorksBean;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.SConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyOwnWorksAdapter extends BaseAdapter{
	private Activity activity;
	private List<MyOwnWorksBean> list;
	private ListView mListView;
	private ImageDownloader mDownloader;
	private LayoutInflater layoutInflater;
	public MyOwnWorksAdapter(Activity activity,List<MyOwnWorksBean> list,ListView mListView){
		this.activity=activity;
		this.list=list;
		this.mListView=mListView;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The size is read from the shared list on every call, not cached.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean, so callers that need the data must
		// index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		ViewHolder holder =null;
		// Inflation and findViewById run only for a fresh row; a reused row takes its holder back
		// from the tag set below.
		if(convertView==null){
			holder =new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_myownworks, null);
			// Each row is full screen width and one sixth of screen height, so a 1920-pixel-tall
			// screen gives 320-pixel rows; the params go on the inner layout_mywork_item view.
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(SConfig.screen_width,SConfig.screen_height/6);//参数1 为需要设置的宽度, 参数2 为需要设置的高度
			holder.view=convertView.findViewById(R.id.layout_mywork_item);
			holder.view.setLayoutParams(params);//设置宽度,高度
			holder.workimg=(ImageView)convertView.findViewById(R.id.work_img);//头像
			holder.work_QuanZi=(TextView) convertView.findViewById(R.id.wrok_QuanZi);//圈子
			holder.work_Title =(TextView) convertView.findViewById(R.id.wrok_Title);//贴子标题
			holder.work_Time =(TextView) convertView.findViewById(R.id.wrok_Time);//最后回复时间
			holder.work_Praise=(TextView) convertView.findViewById(R.id.wrok_Praise);//点赞
			holder.work_Comment=(TextView) convertView.findViewById(R.id.wrok_Comment);//评论
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
			if(list.size()>0){
				holder.work_Time.setText(list.get(position).getWork_Time());
				// The circle name is shown wrapped in 【 】 brackets.
				holder.work_QuanZi.setText("【"+list.get(position).getWork_QuanZi()+"】");
				holder.work_Title.setText(list.get(position).getWork_Title());
				holder.work_Praise.setText(list.get(position).getWork_Praise());
				holder.work_Comment.setText(list.get(position).getWork_Comment());
			}
		return convertView;
	}
	private class ViewHolder {
		private ImageView workimg;//图像
		private TextView work_QuanZi;//圈子
		private TextView work_Title;//标题
		private TextView work_Time;//时间
		private TextView work_Praise;//点赞
		private TextView work_Comment;//评论
		private View view;
	}
	 /**
     * 返回“现在”与“给定时间”相差的毫秒数
     */
	private String getDetailtimeCompared(String times_now, String times_send) {
    	// Both arguments must match this pattern. A parse failure only prints the stack trace and
    	// leaves that Date null.
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式 
		Date date_now= null;
		try {
			date_now = df.parse(times_now);
		} catch (ParseException e) {
			e.printStackTrace();
		}// 新的
		Date date_sends = null;
		try {
			date_sends = df.parse(times_send);
		} catch (ParseException e) {
			e.printStackTrace();
		}// 开始
    	
		// The difference is split into whole days, hours, minutes and seconds; for example l =
		// 90061000 gives day 1, hour 25-24 = 1, min 1501-1440-60 = 1 and s 90061-86400-3600-60 =
		// 1.
		long l = date_now.getTime() - date_sends.getTime();
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		// The breakdown is only logged; the value returned is built from l alone.
		Log.i("======", day+"天"+hour+"小时"+min+"分"+s+"秒");
		
		String total_day=String.valueOf(day);
		String total_hour=String.valueOf(hour);
		String total_min=String.valueOf(min);
		
		if(day==0){
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		}
		// The result is the raw millisecond gap as a decimal string, positive when times_now is
		// later than times_send.
		String length=String.valueOf(l);
		return length;
    }
	/**
     * c1大过c2返回1，
     * 小过返回空串，
     * 相等返回0  
     * @return 
     */
	private String getTimeCompared(String s1,String s2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式 
		 // Both calendars start at the current time. If s1 fails to parse, neither is set; if only
		 // s2 fails, c2 keeps the current time.
		 Calendar c1 = Calendar.getInstance();
		 Calendar c2 = Calendar.getInstance();
	        //设置时间
		try {
			c1.setTime(df.parse(s1));
			c2.setTime(df.parse(s2));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
        String s = "";
        // Calendar.compareTo orders by instant, so an s1 one minute later than s2 gives a positive
        // result and the method returns "1".
        int result = c1.compareTo(c2);
        if(result==0){
            System.out.println("c1相等c2");
            s="0";
        }else if(result<0){
            System.out.println("c1小于c2");
        }else{
            System.out.println("c1大于c2");
            s="1";
        }
        return s;
	}
}
