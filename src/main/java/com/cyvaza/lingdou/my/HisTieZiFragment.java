/*
 * Shows a list of posts handed in through setHisTieZi and opens a post's detail screen with its
 * thread id when tapped. The in-row play action reads PeopleInfoActivity's static list_histiezi
 * instead of the list given to the adapter. setHisTieZi needs the ListView found in onCreateView,
 * so the view must be created first.
 */
package com.cyvaza.lingdou.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.HisTieziInterFace;
import com.cyvaza.lingdou.adapter.MyTieZiTypeAdapter;
import com.cyvaza.lingdou.bean.MyTieZiBean;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.List;

/**
 * 类作用描述 	Ta的贴子Fragment
 */
public class HisTieZiFragment extends Fragment implements HisTieziInterFace{

	/**
	 * Assigned only in onCreateView; null before that.
	 */
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View parentView = inflater.inflate(R.layout.fragment_histiezi, container, false);
		
		listView=(ListView) parentView.findViewById(R.id.list_histiezi);
		return parentView;
	}
	
	//播放视频点击事件
		private MyTieZiTypeAdapter.MyTieziTypeClickListener mListener=new MyTieZiTypeAdapter.MyTieziTypeClickListener() {

			@Override
			public void myOnClick(int position, View v) {
				// Plays only when the static list exists and is not empty; otherwise it shows a
				// "no playable file" toast.
				if(PeopleInfoActivity.list_histiezi!=null){
					if(PeopleInfoActivity.list_histiezi.size()>0){
						// The video URL is SConfig.BASE_URL_IMG followed by the post's stored
						// video path.
						Tools.playVideo(getActivity(), SConfig.BASE_URL_IMG+PeopleInfoActivity.list_histiezi.get(position).getTz_videoPath());
					}else{
						Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
				}
			}
		};

	@Override
	public void setHisTieZi(List<MyTieZiBean> list) {
		// Captured for the click listener so a tapped position indexes the list the adapter shows.
		final List<MyTieZiBean> histiezilist=list;
		
		// Passes the tag "HisOwnWorks" along with the click listener and the ListView.
		MyTieZiTypeAdapter histiezi_adapter=new MyTieZiTypeAdapter(getActivity(), list,mListener,listView,"HisOwnWorks");
		listView.setAdapter(histiezi_adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Opens ZuoPinDetailInfoActivity with the tapped post's thread id.
				Intent intent_histieziDetails=new Intent(getActivity(),ZuoPinDetailInfoActivity.class);
				intent_histieziDetails.putExtra("threadId", histiezilist.get(position).getTz_threadId());
				startActivity(intent_histieziDetails);
			}
		});
	}
}
