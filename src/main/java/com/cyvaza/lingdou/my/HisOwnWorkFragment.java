/*
 * Shows a list of works handed in through setMyOwnWorksBean and opens a work's detail screen with
 * its thread id when tapped. The in-row play action reads PeopleInfoActivity's static
 * list_hisownwork instead of the list given to the adapter. setMyOwnWorksBean relies on the
 * ListView from onCreateView, so the view must exist first.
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
import com.cyvaza.lingdou.adapter.HisOwnWorkInterface;
import com.cyvaza.lingdou.adapter.MyOwnWorkTypeAdapter;
import com.cyvaza.lingdou.bean.MyOwnWorksBean;
import com.cyvaza.lingdou.doudougroup.ZuoPinDetailInfoActivity;
import com.cyvaza.lingdou.shouye.PeopleInfoActivity;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.util.List;

/**
 * 类作用描述 	Ta的作品Fragment
 */
public class HisOwnWorkFragment extends Fragment implements HisOwnWorkInterface{
	
	/**
	 * Assigned only in onCreateView; null before that.
	 */
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View parentView = inflater.inflate(R.layout.fragment_hisownwork, container, false);

		listView=(ListView) parentView.findViewById(R.id.list_hisownwork);
		return parentView;
	}
	
	//播放视频点击事件
	private MyOwnWorkTypeAdapter.MyOwnWrokTypeClickListener mListener=new MyOwnWorkTypeAdapter.MyOwnWrokTypeClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// Plays only when the static list exists and is not empty; otherwise it shows a "no
			// playable file" toast.
			if(PeopleInfoActivity.list_hisownwork!=null){
				if(PeopleInfoActivity.list_hisownwork.size()>0){
					// The video URL is SConfig.BASE_URL_IMG followed by the item's stored video
					// path.
					Tools.playVideo(getActivity(), SConfig.BASE_URL_IMG+PeopleInfoActivity.list_hisownwork.get(position).getVideoPath());
				}else{
					Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "未找到可播放文件!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void setMyOwnWorksBean(List<MyOwnWorksBean> list) {
		// Captured for the click listener so a tapped position indexes the list the adapter shows.
		final List<MyOwnWorksBean> hisworklist=list;
		
		// Passes the tag "HisOwnWorks" along with the click listener and the ListView.
		MyOwnWorkTypeAdapter hiswork_adapter=new MyOwnWorkTypeAdapter(getActivity(), list,mListener,listView,"HisOwnWorks");
		listView.setAdapter(hiswork_adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Opens ZuoPinDetailInfoActivity with the tapped work's threadId.
				Intent intent_hisownworkDetails=new Intent(getActivity(),ZuoPinDetailInfoActivity.class);
				intent_hisownworkDetails.putExtra("threadId", hisworklist.get(position).getWork_threadId());
				startActivity(intent_hisownworkDetails);
			}
		});
	}
}
