/*
 * Binds a list of MyOwnWorksBean posts into list rows, each showing tag badges, an optional circle
 * name, a title, one kind of media (a single image or an image grid, a video thumbnail, or an
 * audio player), and the author, praise count, time and comment count. A praise tap posts JSON
 * through FinalHttp, and the callback sends a Message to checkHandler, which updates the visible
 * row and then the bean so later redraws keep the new count. Audio rows share one Player and the
 * isPlayer flag: PlayOnClickListener marks the clicked bean as playing, rebuilds the list and
 * starts playback, and SeekBarChangeEvent sends progress through mHandler to updateSingleRow. Both
 * row updaters find the on-screen view from its position relative to the ListView's first visible
 * position and reach its views through the ViewHolder tag.
 */
package com.cyvaza.lingdou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.bean.MyOwnWorksBean;
import com.cyvaza.lingdou.image.ImagePagerActivity;
import com.cyvaza.lingdou.music.Player;
import com.cyvaza.lingdou.tools.DrawableCenterTextViewLeft;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOwnWorkTypeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Activity activity;
    /**
     * Stored by reference, so setIsaudio and setWork_Praise calls below change the caller's beans
     * directly.
     */
    private List<MyOwnWorksBean> list;
    private FinalBitmap fbit;
    /**
     * Holds only the grid adapter created most recently; each multi-image row replaces it.
     */
    private DdqSecondGridViewAdapter adapter;
    private MyOwnWrokTypeClickListener mListener;
    // 音乐播放
    public Player player;
    /**
     * True from the start of playback until a stop click or until updateSingleRow sees the end of
     * the track; it guards player.stop and decides whether getView attaches a seek listener.
     */
    private boolean isPlayer = false;
    /**
     * Used by both updateSingleRow overloads to find the row views that are currently on screen.
     */
    private ListView mListView;
    /**
     * Compared against three caller names to decide whether the circle name is shown, so it must
     * not be null.
     */
    private String incoming;
    private SharedPreferences preferences;
    /**
     * Both values are refreshed from the player in onProgressChanged, and musicTime reads them as
     * milliseconds.
     */
    private int mDuration; // 播放当前音乐文件总时间
    private int mCurrentPosition; // 播放当前时间

    public MyOwnWorkTypeAdapter(Activity activity, List<MyOwnWorksBean> list,
                                MyOwnWrokTypeClickListener mListener, ListView listView, String incoming) {
        this.activity = activity;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(activity);
        this.mListener = mListener;
        this.mListView = listView;
        this.incoming = incoming;
        // Read only in JBjsonStr, for the userId sent with a praise.
        preferences = activity.getSharedPreferences("lingdou", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean, so callers must index list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 每次都重新加载布局，不复用旧行的显示状态
        if (true) {
            // Every call inflates a new row and holder. Below, the code only ever switches views
            // to VISIBLE, so a fresh inflation is what keeps one post's badges or media section
            // from appearing on another row.
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.dougroup_second_item, null);
            holder.ddq_second_xx = (TextView) convertView.findViewById(R.id.ddq_second_xx);
            holder.ddq_second_jh = (TextView) convertView.findViewById(R.id.ddq_second_jh);
            holder.ddq_second_qb = (TextView) convertView.findViewById(R.id.ddq_second_qb);
            holder.ddqname = (TextView) convertView.findViewById(R.id.ddqname);
            holder.ddq_second_bt = (TextView) convertView.findViewById(R.id.ddq_second_bt);
            holder.ddq_second_video = convertView.findViewById(R.id.ddq_second_video);
            // 设置视频比例
            ViewGroup.LayoutParams params_game = holder.ddq_second_video.getLayoutParams();
            params_game = holder.ddq_second_video.getLayoutParams();
            // The media height is a quarter of SConfig.screen_height; for example, a height of
            // 1920 gives 480.
            params_game.height = SConfig.screen_height / 4;
            holder.ddq_second_video.setLayoutParams(params_game);
            holder.ddq_second_gridview_lin = convertView
                    .findViewById(R.id.ddq_second_gridview_lin);
            holder.ddq_second_gridview_img = (ImageView) convertView
                    .findViewById(R.id.ddq_second_gridview_img);
            // The single image gets the video's LayoutParams object itself, so both views share
            // one instance with the same height.
            holder.ddq_second_gridview_img.setLayoutParams(params_game);
            holder.ddq_second_music_lin = convertView.findViewById(R.id.ddq_second_music_lin);
            holder.music_btn = (ImageView) convertView.findViewById(R.id.music_btn);
            holder.music_progress = (SeekBar) convertView.findViewById(R.id.music_progress);
            holder.music_start_time = (TextView) convertView.findViewById(R.id.music_start_time);
            holder.music_time = (TextView) convertView.findViewById(R.id.music_time);
            holder.ddq_second_gridview = (MyGridView) convertView.findViewById(R.id.ddq_second_gridview);
            // The grid is made non-clickable and disabled; this adapter handles no taps on its
            // cells.
            holder.ddq_second_gridview.setClickable(false);
            holder.ddq_second_gridview.setPressed(false);
            holder.ddq_second_gridview.setEnabled(false);
            holder.ddq_second_username = (DrawableCenterTextViewLeft) convertView.findViewById(R.id.ddq_second_username);
            holder.ddq_second_praise = (DrawableCenterTextViewLeft) convertView.findViewById(R.id.ddq_second_praise);
            holder.ddq_second_time = (TextView) convertView.findViewById(R.id.ddq_second_time);
            holder.ddq_second_commtentNums = (DrawableCenterTextViewLeft) convertView.findViewById(R.id.ddq_second_commtentNums);
            // updateSingleRow later reads this tag back with an instanceof ViewHolder check.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //标签
        if (list.get(position).getThreadTag().length() <= 2) {
            if (list.get(position).getThreadTag().contains("1")) {
                holder.ddq_second_xx.setVisibility(View.VISIBLE);
            } else if (list.get(position).getThreadTag().contains("2")) {
                holder.ddq_second_jh.setVisibility(View.VISIBLE);
            } else if (list.get(position).getThreadTag().contains("3")) {
                holder.ddq_second_qb.setVisibility(View.VISIBLE);
            }
        } else if (2 < list.get(position).getThreadTag().length() && list.get(position).getThreadTag().length() < 4) {
            if (list.get(position).getThreadTag().contains("1") && list.get(position).getThreadTag().contains("2")) {
                holder.ddq_second_xx.setVisibility(View.VISIBLE);
                holder.ddq_second_jh.setVisibility(View.VISIBLE);
            } else if (list.get(position).getThreadTag().contains("1") && list.get(position).getThreadTag().contains("3")) {
                holder.ddq_second_xx.setVisibility(View.VISIBLE);
                holder.ddq_second_qb.setVisibility(View.VISIBLE);
            } else if (list.get(position).getThreadTag().contains("2") && list.get(position).getThreadTag().contains("3")) {
                holder.ddq_second_jh.setVisibility(View.VISIBLE);
                holder.ddq_second_qb.setVisibility(View.VISIBLE);
            }
        } else if (list.get(position).getThreadTag().length() > 4) {
            holder.ddq_second_xx.setVisibility(View.VISIBLE);
            holder.ddq_second_jh.setVisibility(View.VISIBLE);
            holder.ddq_second_qb.setVisibility(View.VISIBLE);
        }
        //圈子名称
        if (incoming.equals("LSZPFragment") || incoming.equals("MyOwnWorks") || incoming.equals("HisOwnWorks")) {
            holder.ddqname.setVisibility(View.VISIBLE);
            holder.ddqname.setText(list.get(position).getWork_QuanZi());
        }
        //标题
        holder.ddq_second_bt.setText(list.get(position).getWork_Title());
        //显示不同类型图片等
        if (list.get(position).getWork_Type().equals("1")) {//1图片
            holder.ddq_second_gridview_lin.setVisibility(View.VISIBLE);
            // Exactly one image uses the single full-height ImageView; a null list or any other
            // count takes the grid branch.
            if (list.get(position).getImageLists() != null && list.get(position).getImageLists().size() == 1) {
                holder.ddq_second_gridview_img.setVisibility(View.VISIBLE);
                // 图片
                fbit = FinalBitmap.create(activity);
                fbit.display(
                        holder.ddq_second_gridview_img,
                        SConfig.BASE_URL_IMG
                                + list.get(position).getImageLists().get(0));
                holder.ddq_second_gridview_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a one-element URL array and opens ImagePagerActivity at index 0
                        // through the "image_urls" and "image_index" extras.
                        int size = 1;
                        String[] arr_list = new String[size];
                        for (int i = 0; i < size; i++) {
                            arr_list[i] = SConfig.BASE_URL_IMG + list.get(position).getImageLists().get(0);
                            Log.i("单张图片", i + ":" + arr_list[i]);
                        }
                        Intent intent = new Intent(activity, ImagePagerActivity.class);
                        intent.putExtra("image_urls", arr_list);
                        intent.putExtra("image_index", 0);
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.ddq_second_gridview.setVisibility(View.VISIBLE);
                // A transparent selector and no overscroll make the grid show no press highlight
                // or edge glow.
                holder.ddq_second_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                holder.ddq_second_gridview.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // 图片
                setGridViewAdapter(holder.ddq_second_gridview,
                        position, holder.ddq_second_gridview);
            }
        } else if (list.get(position).getWork_Type().equals("2")) {//视频
            holder.ddq_second_video.setVisibility(View.VISIBLE);
            fbit = FinalBitmap.create(activity);
            fbit.display(holder.ddq_second_video,
                    SConfig.BASE_URL_IMG + list.get(position).getVideoImage());
            // mListener casts the view tag to Integer, so the position tag set on the next line
            // must be in place before any click.
            holder.ddq_second_video.setOnClickListener(mListener);
            holder.ddq_second_video.setTag(position);
        } else if (list.get(position).getWork_Type().equals("3")) {//音频
            holder.ddq_second_music_lin.setVisibility(View.VISIBLE);
            // An Isaudio value of "1" marks the row that PlayOnClickListener started; any other
            // value shows the stop icon.
            if (list.get(position).getIsaudio().equals("0")) {
                holder.music_btn.setBackgroundResource(R.drawable.music_stop);
            } else {
                holder.music_btn.setBackgroundResource(R.drawable.music_start);
            }
            // 播放进度
            holder.music_progress.setProgress(list.get(position).getSeekbarprogess());

            // The listener captures this row's SeekBar, and the Player created on click is bound
            // to it.
            holder.music_btn.setOnClickListener(new PlayOnClickListener(holder.music_progress, position));
            holder.music_btn.setTag(position);
            // After notifyDataSetChanged rebinds the rows, the playing row's newly inflated
            // SeekBar gets a seek listener again, but only while isPlayer is true.
            if (isPlayer && list.get(position).getIsaudio().equals("1")) {
                holder.music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent(position));
            }
        } else if (list.get(position).getWork_Type().equals("4")) {
        } else if (list.get(position).getWork_Type().equals("5")) {
        }
        //用户名
        holder.ddq_second_username.setText(list.get(position).getNickname());
        //点赞
        if (list.get(position).getIsPraise().equals("0")) {
            // 未点赞
            holder.ddq_second_praise.setText("赞  " + list.get(position).getWork_Praise());
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ddq_praise_kongxin);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set
            // first or the icon will not appear at its intended size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.ddq_second_praise.setCompoundDrawables(drawable, null, null, null);
            holder.ddq_second_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upadtePraise(position);
                }
            });
        } else {
            //已点赞
            holder.ddq_second_praise.setText("赞  " + list.get(position).getWork_Praise());
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ddq_praise);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.ddq_second_praise.setCompoundDrawables(drawable, null, null, null);
        }
        //发布时间
        holder.ddq_second_time.setText(list.get(position).getWork_Time());
        //评论数量
        holder.ddq_second_commtentNums.setText(list.get(position).getWork_Comment());
        return convertView;
    }

    /**
     * One holder is created per inflated row and attached as its tag, so the row updaters can
     * reach the row's views without searching again.
     */
    private class ViewHolder {
        private TextView ddqname, ddq_second_xx, ddq_second_jh,
                ddq_second_qb, ddq_second_bt, music_start_time, music_time;
        private DrawableCenterTextViewLeft ddq_second_username, ddq_second_praise;
        private TextView ddq_second_time;
        private DrawableCenterTextViewLeft ddq_second_commtentNums;
        private MyGridView ddq_second_gridview;
        //视频
        private View ddq_second_video;
        //图多
        private View ddq_second_gridview_lin;
        private ImageView ddq_second_gridview_img;
        //音乐
        private View ddq_second_music_lin;
        private ImageView music_btn;
        private SeekBar music_progress;
    }

    /**
     * 设置多图表格的适配器
     */
    private void setGridViewAdapter(MyGridView gridview, int position, MyGridView ddq_second_gridview) {
        // The gridview and ddq_second_gridview arguments are the same view at the only call site.
        adapter = new DdqSecondGridViewAdapter(activity, list.get(position)
                .getImageLists(), ddq_second_gridview);
        gridview.setAdapter(adapter);
    }

    /**
     * 更新音乐播放进度
     *
     * @param listView
     * @param index
     * @param progess
     */
    private void updateSingleRow(ListView listView, int index, int progess) {
        if (listView != null) {
            // 可见的第一个列表的项目包括页眉视图
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // 可见的最后一个列表的项目包括页脚视图
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
                View view = listView.getChildAt(index - firstVisiblePosition);
                if (view.getTag() instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) view.getTag();
                    // More than 999 units of time remaining counts as still playing. Otherwise the
                    // track is treated as finished: for example, a duration of 180000 and a
                    // current position of 179500 leave 500, so the row shows the stop icon, the
                    // bean is reset to "0" and isPlayer is cleared.
                    if ((mDuration - mCurrentPosition) > 999) {
                        vh.music_progress.setProgress(progess);
                        // 播放时间
                        vh.music_time.setText(musicTime(mDuration));
                        vh.music_start_time.setText(musicTime(mCurrentPosition));
                    } else {
                        // 图标播放完 进度条100% 状态循环
                        vh.music_btn.setBackgroundResource(R.drawable.music_stop);
                        vh.music_progress.setProgress(100);
                        vh.music_start_time.setText(musicTime(mDuration));
                        list.get(index).setIsaudio("0");
                        isPlayer = false;
                    }
                }
            }
        }
    }

    /**
     * 转换成时间格式
     *
     * @param time
     * @return
     */
    private String musicTime(double time) {
        // Formatting in UTC keeps the time zone offset from shifting the minutes, so 75000 becomes
        // "01:15". A double passed to format is taken as milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(time);
        return hms;
    }

    /**
     * listview点赞
     */
    private void upadtePraise(final int position) {
        FinalHttp fh = null;
        fh = new FinalHttp();
        // Each praise uses a new client with 3 retries and a 5000 timeout.
        fh.configRequestExecutionRetryCount(3);
        fh.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        // The JSON body from JBjsonStr is wrapped by Tools.JsonObjectStr and sent as the form
        // field HTTP_RAW_POST_DATA.
        params.put("HTTP_RAW_POST_DATA", Tools.JsonObjectStr(JBjsonStr(position)));
        fh.post(SConfig.BASE_URL + SConfig.LINDOU_setThreadPraise, params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        //隐藏等待提示
                        if (Tools.progressDialog.isShowing()) {
                            Tools.progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        Log.i("列表点赞", "" + t.toString());
                        try {
                            JSONObject obj = new JSONObject(t.toString());
                            // Results go to checkHandler instead of touching views here, so the
                            // row and data updates run on the handler's thread. Only code "200"
                            // carries the row position in arg1.
                            Message msg = new Message();
                            if (obj.getString("code").equals(
                                    "200")) {// OK！
                                msg.what = 200;
                                msg.obj = "点赞成功";
                                msg.arg1 = position;
                                checkHandler.sendMessage(msg);
                            } else if (obj.getString("code").equals(
                                    "-200")) {
                                msg.what = -200;// 失败
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            } else {
                                msg.what = 400;// 失败
                                msg.obj = obj.getString("message");
                                checkHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed also clears the progress dialog and
                            // sends no message.
                            e.printStackTrace();
                            //隐藏等待提示
                            if (Tools.progressDialog.isShowing()) {
                                Tools.progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 上传点赞json
     */
    private String JBjsonStr(int position) {
        JSONObject obj = new JSONObject();
        try {
            // The post id comes from the bean, and the user id comes from the preferences opened
            // in the constructor.
            obj.put("threadId", list.get(position).getWork_threadId());
            obj.put("userId", preferences.getString("userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 点赞成功后更新当前行的点赞数和图标
     *
     * @param listView
     * @param index
     */
    private void updateSingleRow(ListView listView, int index) {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
                View view = listView.getChildAt(index - firstVisiblePosition);
                if (view.getTag() instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) view.getTag();
                    // Integer.valueOf throws NumberFormatException if the stored praise count is
                    // not numeric.
                    int i = Integer.valueOf(list.get(index).getWork_Praise()) + 1;
                    vh.ddq_second_praise.setText("赞" + String.valueOf(i));
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.ddq_praise);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vh.ddq_second_praise.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }
    }

    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any result other than 200 dismisses the progress dialog before the switch.
            if (msg.what != 200) {
                //隐藏等待提示
                if (Tools.progressDialog.isShowing()) {
                    Tools.progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case 200:
                    if (msg.obj.toString().equals("点赞成功")) {
                        //更新当前行
                        updateSingleRow(mListView, msg.arg1);
                        // 记到数据里，列表重画时不会变回原来的数
                        list.get(msg.arg1).setWork_Praise(String.valueOf(Integer.valueOf(list.get(msg.arg1).getWork_Praise()) + 1));
                        list.get(msg.arg1).setIsPraise("1");
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Casts the clicked view's tag to Integer, so every view given this listener must carry an
     * Integer position tag. A missing tag fails when it is unboxed.
     */
    public abstract static class MyOwnWrokTypeClickListener implements
            View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    /**
     * progress holds the seek target in player time, computed as duration × progress / max; for
     * example, 200000 × 25 / 100 gives 50000. It is applied only when the touch ends.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;
        int position;

        public SeekBarChangeEvent(int position) {
            this.position = position;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Runs for user drags and for programmatic progress changes alike. It refreshes
            // mDuration and mCurrentPosition and sends the row position and raw progress to
            // mHandler.
            if (player.mediaPlayer != null) {
                this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
                mDuration = player.mediaPlayer.getDuration();
                mCurrentPosition = player.mediaPlayer.getCurrentPosition();
                Message msg = new Message();
                msg.arg1 = position;
                msg.arg2 = progress;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only on release, using the last target stored by onProgressChanged.
            if (player.mediaPlayer != null) {
                player.mediaPlayer.seekTo(progress);
            }
        }

    }

    /**
     * A Handler created with no Looper argument binds to the thread that builds the adapter; it
     * forwards each progress message to the three-argument updateSingleRow.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateSingleRow(mListView, msg.arg1, msg.arg2);
        }
    };

    /**
     * Toggles playback for one audio row, using the bean's Isaudio value as the current state.
     */
    class PlayOnClickListener implements android.view.View.OnClickListener {
        private SeekBar seekBar;
        private int position;

        public PlayOnClickListener(SeekBar music_progress, int position) {
            this.seekBar = music_progress;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A playing row is stopped: the player is stopped only when isPlayer is set, then the
            // bean and the icon are reset.
            if (list.get(position).getIsaudio().equals("1")) {
                // 停止操作
                if (isPlayer) {
                    isPlayer = false;
                    player.stop();
                }
                list.get(position).setIsaudio("0");
                v.setBackgroundResource(R.drawable.music_stop);
            } else {
                // An empty audio path shows a toast and changes nothing. getAudioPath must not be
                // null.
                if (list.get(position).getAudioPath().isEmpty() || list.get(position).getAudioPath().equals("")) {
                    Toast.makeText(activity, "暂无音乐", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // 播放操作
                    if (isPlayer) {
                        // 先停止一切播放
                        isPlayer = false;
                        // Any current playback is stopped first. isPlayer has already been
                        // cleared, so the start block below still runs.
                        if (player.mediaPlayer.isPlaying()) {
                            player.stop();
                        }
                    }
                    // 界面数据处理
                    int i, j = list.size();
                    // Marks only the clicked bean as "1" and every other bean as "0", then
                    // rebuilds the list so the other rows show the stop icon.
                    for (i = 0; i < j; i++) {
                        if (i == position) {
                            list.get(position).setIsaudio("1");
                        } else {
                            list.get(i).setIsaudio("0");
                        }
                    }
                    notifyDataSetChanged();
                    // 播放
                    if (!isPlayer) {
                        player = new Player(seekBar);
                        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent(position));
                        isPlayer = true;
                        // The audio URL is built from SConfig.BASE_URL_IMG plus the bean's path,
                        // the same base used for images.
                        player.playUrl(SConfig.BASE_URL_IMG + list.get(position).getAudioPath());
                    }
                }
            }
        }

    }
}
