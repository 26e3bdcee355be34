/*
 * Binds a list of challenge records into ListView rows, filling each row differently according to
 * the mode string given at construction. getView inflates or reuses a row and caches its child
 * views in a ViewHolder. It then picks one of four blocks by comparing fragment_type with fixed
 * labels. Each block fills text from the MyChallengeBean at that position, maps age and status
 * codes to labels, colours and layout visibility, and starts an asynchronous image download.
 * Downloads find their target row by a URL tag on the shared ListView, so a row recycled for an
 * item with another image is not matched by the earlier download.
 */
package com.cyvaza.lingdou.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyChallengeBean;
import com.cyvaza.lingdou.tools.ImageDownloader;
import com.cyvaza.lingdou.tools.OnImageDownload;
import com.cyvaza.lingdou.tools.SConfig;

import java.util.List;

public class MyChallengeAdapter extends BaseAdapter {
	private FragmentActivity activity;
	private List<MyChallengeBean> list;
	/**
	 * Mode label compared against four fixed strings in getView; it is set only in the
	 * constructor, so one adapter always renders a single mode.
	 */
	private String fragment_type;
	private LayoutInflater layoutInflater;
	/**
	 * Created on the first row with a non-empty image path, then shared by every later row and all
	 * four modes.
	 */
	private ImageDownloader mDownloader;
	/**
	 * ListView searched by tag in download callbacks to locate the row that still shows a given
	 * URL.
	 */
	private ListView mListView;

	public MyChallengeAdapter(FragmentActivity activity,
			List<MyChallengeBean> list, String fragment_type,
			ListView listview) {
		this.activity = activity;
		this.list = list;
		this.fragment_type = fragment_type;
		this.mListView = listview;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Row count follows the list passed in, so a caller who changes that list must call
		// notifyDataSetChanged for the ListView to refresh.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the MyChallengeBean; a caller who wants
		// the record must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row: reuse or inflate it, restore the countdown caption, then run the block whose
	 * label equals fragment_type.
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when the ListView has no recycled view to hand over; otherwise
		// the holder stored in its tag is reused and the findViewById lookups are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.mychallenge_item,
					null);
			// 设置每个条目的高度
			android.widget.AbsListView.LayoutParams p = new android.widget.AbsListView.LayoutParams(
					SConfig.screen_width, SConfig.screen_height / 6);

			holder.view = convertView.findViewById(R.id.layout_myChallenge_item);
			// Each row gets the full screen width and one sixth of the screen height, by integer
			// division; for example a screen_height of 1000 gives rows 166 tall.
			holder.view.setLayoutParams(p);
			holder.layout_SHing = convertView.findViewById(R.id.layout_SHing);
			holder.count_down = convertView.findViewById(R.id.count_down);
			holder.layout_time = convertView.findViewById(R.id.layout_time);
			holder.challenge_Type = (TextView) convertView
					.findViewById(R.id.challenge_Type);
			holder.challenge_Name = (TextView) convertView
					.findViewById(R.id.challenge_Name);
			holder.challenge_Age = (TextView) convertView
					.findViewById(R.id.challenge_Age);
			holder.challenge_numbers = (TextView) convertView
					.findViewById(R.id.challenge_numbers);
			holder.challenge_time = (TextView) convertView
					.findViewById(R.id.challenge_time);
			holder.challenge_djs = (TextView) convertView
					.findViewById(R.id.challenge_djs);
			// Keeps the countdown caption as inflated, because status "2" overwrites this TextView
			// with a publish-date label and a recycled row must be able to get its original
			// caption back.
			holder.djs_caption = holder.challenge_djs.getText();
			holder.challenge_isJone = (TextView) convertView
					.findViewById(R.id.challenge_isJone);
			holder.challenge_img = (ImageView) convertView
					.findViewById(R.id.challenge_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			// Restores the cached caption on every bind, before any status branch below may
			// replace it.
			holder.challenge_djs.setText(holder.djs_caption);
			// 根据fragment的类型给控件赋值
			if (fragment_type.equals("我参与的挑战")) {
				holder.challenge_Type.setText("【"
						+ list.get(position).getChallengeType() + "】");
				holder.challenge_Name.setText(list.get(position)
						.getChallengeName());
				// Age codes "2", "3", "5" and "6" map to the four age-range labels.
				if (list.get(position).getChallengeAge().equals("2")) {
					holder.challenge_Age.setText("3岁以内");
				} else if (list.get(position).getChallengeAge().equals("3")) {
					holder.challenge_Age.setText("3~6岁");
				} else if (list.get(position).getChallengeAge().equals("5")) {
					holder.challenge_Age.setText("6岁以上");
				} else if (list.get(position).getChallengeAge().equals("6")) {
					holder.challenge_Age.setText("不限年龄");
				}
				holder.challenge_numbers.setText(list.get(position)
						.getNumbers());
				holder.challenge_time.setText(list.get(position).getTime());
				if (list.get(position).getChallengeStatus().equals("0")) {
					holder.challenge_isJone.setText("未完成");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuse_red));
				}
				if (list.get(position).getChallengeStatus().equals("1")) {
					holder.challenge_isJone.setText("已完成");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
				}
				if (list.get(position).getChallengeStatus().equals("2")) {
					holder.challenge_isJone.setText("已完成");
					holder.challenge_djs.setText("发布日期:");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
				}

				/**
				 * 图片加载
				 */
				if (!list.get(position).getChllengeImage().isEmpty()) {
					// The row is tagged with the full URL before the download starts. The callback
					// finds its row by this exact string, so a row rebound to another image in the
					// meantime no longer matches. The image path must be non-null, because isEmpty
					// is called on it.
					holder.challenge_img.setTag(SConfig.BASE_URL_IMG
							+ list.get(position).getChllengeImage());
					if (mDownloader == null) {
						mDownloader = new ImageDownloader();
					}
					if (mDownloader != null) {
						// The same URL is built here and for the tag above, and the two must stay
						// identical or the callback lookup finds nothing.
						mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getChllengeImage(),
								holder.challenge_img, "/LingDouImg_Challenge",
								activity, new OnImageDownload() {

									@Override
									public void onDownloadSucc(Bitmap bitmap, String c_url,
											ImageView mimageView) {
										// Searches the ListView rather than using
										// holder.challenge_img, so the bitmap goes only to a row
										// whose tag still equals this URL; if no row matches, the
										// result is dropped.
										ImageView imgView = (ImageView) mListView.findViewWithTag(c_url);
										if (imgView != null) {
											imgView.setImageBitmap(bitmap);
											// Clearing the tag after the bitmap is set stops this
											// view from matching the same URL in later lookups.
											imgView.setTag("");
										}
									}
								});
					}
				} else {
					// For an empty path the tag is cleared so no pending download can match this
					// row. The old bitmap is removed and the placeholder is set as the background.
					holder.challenge_img.setTag("");
					holder.challenge_img.setImageDrawable(null);
					holder.challenge_img
							.setBackgroundResource(R.drawable.head_portrait);
				}
			}

			// Mode for challenges the user created. Status "0" shows the review layout in red and
			// hides countdown and time. "1" shows them in green. "2" marks the challenge as ended
			// and sets a publish-date caption. "-1" marks it as rejected.
			if (fragment_type.equals("我发起的挑战")) {
				holder.challenge_Type.setText("【"
						+ list.get(position).getChallengeType() + "】");
				holder.challenge_Name.setText(list.get(position)
						.getChallengeName());
				if (list.get(position).getChallengeAge().equals("2")) {
					holder.challenge_Age.setText("3岁以内");
				} else if (list.get(position).getChallengeAge().equals("3")) {
					holder.challenge_Age.setText("3~6岁");
				} else if (list.get(position).getChallengeAge().equals("5")) {
					holder.challenge_Age.setText("6岁以上");
				} else if (list.get(position).getChallengeAge().equals("6")) {
					holder.challenge_Age.setText("不限年龄");
				}
				holder.challenge_numbers.setText(list.get(position)
						.getNumbers());
				holder.challenge_time.setText(list.get(position).getTime());
				if (list.get(position).getChallengeStatus().equals("0")) {
					holder.challenge_isJone.setText("审核中");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuse_red));
					holder.layout_SHing.setVisibility(View.VISIBLE);
					holder.count_down.setVisibility(View.GONE);
					holder.layout_time.setVisibility(View.GONE);
				}
				if (list.get(position).getChallengeStatus().equals("1")) {
					holder.challenge_isJone.setText("进行中");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuse_green));
					holder.layout_SHing.setVisibility(View.GONE);
					holder.count_down.setVisibility(View.VISIBLE);
					holder.layout_time.setVisibility(View.VISIBLE);
				}
				if (list.get(position).getChallengeStatus().equals("2")) {
					holder.challenge_isJone.setText("已结束");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
					holder.challenge_djs.setText("发布日期:");
					holder.count_down.setVisibility(View.VISIBLE);
					holder.layout_time.setVisibility(View.VISIBLE);
					holder.layout_SHing.setVisibility(View.GONE);
				}
				if (list.get(position).getChallengeStatus().equals("-1")) {
					holder.challenge_isJone.setText("未通过");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
					holder.layout_SHing.setVisibility(View.GONE);
					// INVISIBLE rather than GONE keeps the space of the countdown and time areas,
					// so rejected rows keep the same arrangement as active ones.
					holder.count_down.setVisibility(View.INVISIBLE);
					holder.layout_time.setVisibility(View.INVISIBLE);
				}

				/**
				 * 图片加载
				 */
				if (!list.get(position).getChllengeImage().isEmpty()) {
					holder.challenge_img.setTag(SConfig.BASE_URL_IMG
							+ list.get(position).getChllengeImage());
					if (mDownloader == null) {
						mDownloader = new ImageDownloader();
					}
					if (mDownloader != null) {
						mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getChllengeImage(),
								holder.challenge_img, "/LingDouImg_Challenge",
								activity, new OnImageDownload() {

									@Override
									public void onDownloadSucc(Bitmap bitmap, String c_url,
											ImageView mimageView) {
										ImageView imgView = (ImageView) mListView.findViewWithTag(c_url);
										if (imgView != null) {
											imgView.setImageBitmap(bitmap);
											imgView.setTag("");
										}
									}
								});
					}
				} else {
					holder.challenge_img.setTag("");
					holder.challenge_img.setImageDrawable(null);
					holder.challenge_img
							.setBackgroundResource(R.drawable.head_portrait);
				}
			}

			// Followed-challenges mode; its field, age, status and image handling gives the same
			// result as the created-challenges mode, and only the order of the visibility calls
			// for status "2" differs.
			if (fragment_type.equals("我关注的挑战")) {
				holder.challenge_Type.setText("【"
						+ list.get(position).getChallengeType() + "】");
				holder.challenge_Name.setText(list.get(position)
						.getChallengeName());
				if (list.get(position).getChallengeAge().equals("2")) {
					holder.challenge_Age.setText("3岁以内");
				} else if (list.get(position).getChallengeAge().equals("3")) {
					holder.challenge_Age.setText("3~6岁");
				} else if (list.get(position).getChallengeAge().equals("5")) {
					holder.challenge_Age.setText("6岁以上");
				} else if (list.get(position).getChallengeAge().equals("6")) {
					holder.challenge_Age.setText("不限年龄");
				}
				holder.challenge_numbers.setText(list.get(position)
						.getNumbers());
				holder.challenge_time.setText(list.get(position).getTime());
				if (list.get(position).getChallengeStatus().equals("0")) {
					holder.challenge_isJone.setText("审核中");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuse_red));
					holder.layout_SHing.setVisibility(View.VISIBLE);
					holder.count_down.setVisibility(View.GONE);
					holder.layout_time.setVisibility(View.GONE);
				}
				if (list.get(position).getChallengeStatus().equals("1")) {
					holder.challenge_isJone.setText("进行中");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuse_green));
					// Statuses "1" and "2" here hide the review layout and show the countdown
					// and time area.
					holder.layout_SHing.setVisibility(View.GONE);
					holder.count_down.setVisibility(View.VISIBLE);
					holder.layout_time.setVisibility(View.VISIBLE);
				}
				if (list.get(position).getChallengeStatus().equals("2")) {
					holder.challenge_isJone.setText("已结束");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
					holder.challenge_djs.setText("发布日期:");
					holder.layout_SHing.setVisibility(View.GONE);
					holder.count_down.setVisibility(View.VISIBLE);
					holder.layout_time.setVisibility(View.VISIBLE);
				}
				if (list.get(position).getChallengeStatus().equals("-1")) {
					holder.challenge_isJone.setText("未通过");
					holder.challenge_isJone.setTextColor(activity.getResources()
							.getColor(R.color.fuzhuziti));
					holder.layout_SHing.setVisibility(View.GONE);
					holder.count_down.setVisibility(View.INVISIBLE);
					holder.layout_time.setVisibility(View.INVISIBLE);
				}

				/**
				 * 图片加载
				 */
				if (!list.get(position).getChllengeImage().isEmpty()) {
					holder.challenge_img.setTag(SConfig.BASE_URL_IMG
							+ list.get(position).getChllengeImage());
					if (mDownloader == null) {
						mDownloader = new ImageDownloader();
					}
					if (mDownloader != null) {
						mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getChllengeImage(),
								holder.challenge_img, "/LingDouImg_Challenge",
								activity, new OnImageDownload() {

									@Override
									public void onDownloadSucc(Bitmap bitmap, String c_url,
											ImageView mimageView) {
										ImageView imgView = (ImageView) mListView.findViewWithTag(c_url);
										if (imgView != null) {
											imgView.setImageBitmap(bitmap);
											imgView.setTag("");
										}
									}
								});
					}
				} else {
					holder.challenge_img.setTag("");
					holder.challenge_img.setImageDrawable(null);
					holder.challenge_img
							.setBackgroundResource(R.drawable.head_portrait);
				}
			}

			// Search-results mode shows the bean's age and join-state strings as given, with no
			// code mapping, and sets no colours or visibility.
			if (fragment_type.equals("条件搜索")) {
				holder.challenge_Type.setText("【"
						+ list.get(position).getChallengeType() + "】");
				holder.challenge_Name.setText(list.get(position)
						.getChallengeName());
				holder.challenge_Age.setText(list.get(position)
						.getChallengeAge());
				holder.challenge_numbers.setText(list.get(position)
						.getNumbers());
				holder.challenge_time.setText(list.get(position).getTime());
				holder.challenge_isJone.setText(list.get(position).getIsJone());

				/**
				 * 图片加载
				 */
				if (!list.get(position).getChllengeImage().isEmpty()) {
					holder.challenge_img.setTag(SConfig.BASE_URL_IMG
							+ list.get(position).getChllengeImage());
					if (mDownloader == null) {
						mDownloader = new ImageDownloader();
					}
					if (mDownloader != null) {
						mDownloader.imageDownload(SConfig.BASE_URL_IMG + list.get(position).getChllengeImage(),
								holder.challenge_img, "/LingDouImg_Challenge",
								activity, new OnImageDownload() {

									@Override
									public void onDownloadSucc(Bitmap bitmap, String c_url,
											ImageView mimageView) {
										ImageView imgView = (ImageView) mListView.findViewWithTag(c_url);
										if (imgView != null) {
											imgView.setImageBitmap(bitmap);
											imgView.setTag("");
										}
									}
								});
					}
				} else {
					holder.challenge_img.setTag("");
					holder.challenge_img.setImageDrawable(null);
					holder.challenge_img
							.setBackgroundResource(R.drawable.head_portrait);
				}
			}
		}
		// The row is returned whether it was freshly inflated or recycled.
		return convertView;
	}

	/**
	 * Caches a row's child views and its original countdown caption; it is stored as the row's tag
	 * so recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		/**
		 * Row container that receives the computed height; nothing reads it after inflation.
		 */
		private View view;
		private View layout_SHing;
		private View count_down;
		private View layout_time;
		private TextView challenge_djs;
		private CharSequence djs_caption;
		private TextView challenge_Type;
		private TextView challenge_Name;
		private TextView challenge_Age;
		private TextView challenge_numbers;
		private TextView challenge_time;
		private TextView challenge_isJone;
		private ImageView challenge_img;
	}

}
