/*
 * Static helpers that build ShareSDK share parameters and send them to a platform. All three
 * register the same listener, whose callbacks are empty, so share results are not acted on. Image
 * URLs are built by prefixing SConfig.BASE_URL_IMG onto the given logo path.
 */
package com.cyvaza.lingdou;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyvaza.lingdou.tools.SConfig;

import java.util.HashMap;

public class ThirdPartyShare {
	
	/**
	 * Its empty callbacks mean completion, errors and cancels produce no effect.
	 */
	static PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
		}
		public void onError(Platform platform, int action, Throwable t) {
		}
		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * 显示微信分享
	 * @param title   标题
	 * @param content 内容
	 * @param logo    图标
	 * @param url     地址
	 */
	public static void showWeixinShare(String title,String content,String logo,String url){
		
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		//微信分享
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		// The logo is appended directly to the base URL; a null logo becomes the text "null".
		sp.setImageUrl(SConfig.BASE_URL_IMG + logo);
		sp.setUrl(url);
		weixin.setPlatformActionListener(paListener);
		weixin.share(sp);
	}
	
	/**
	 * 显示qq分享
	 */
	public static void showQQShare(String title,String content,String logo,String url){
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		// For QQ, the link goes in titleUrl, not in setUrl as on the WeChat path.
		sp.setTitleUrl(url);
		sp.setText(content);
		sp.setImageUrl(SConfig.BASE_URL_IMG + logo);
		Platform qq = ShareSDK.getPlatform (QQ.NAME);
		qq.setPlatformActionListener(paListener);
		qq.share(sp);
	}
	
	
	
	/**
	 * Takes no arguments and always shares fixed text with a fixed local image path.
	 */
	public static void showSinaShare(){
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setText("测试分享的文本");
		sp.setImagePath("/mnt/sdcard/测试分享的图片.jpg");
		Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
		weibo.setPlatformActionListener(paListener);
		weibo.share(sp);
	}
}
