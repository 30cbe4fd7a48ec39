package com.android.qiushui.app.cover;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.qiushui.app.dmc.config.AppConfig;
import com.android.qiushui.app.dmc.model.AdInfo;
import com.android.qiushui.app.free.ad.ADUtil;

import java.util.List;
import java.util.Timer;

/**
 * 插屏广告对话框: 展示广告图片, 定时换下一条, 点击打开广告页面
 */
final class CoverDialog extends Dialog {
	static final long REFRESH_PERIOD = 10000l;
	private CoverAdComponent component = null;
	private List ads = null;
	private int index = 0;
	private FrameLayout layout = null;
	ImageView picture = null;
	private Timer timer = null;

	// 收到关闭广播时关闭
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismiss();
		}
	};

	CoverDialog(Context context, CoverAdComponent component, List ads, int index) {
		super(context);
		this.component = component;
		this.ads = ads;
		this.index = index;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new FrameLayout(context);
		picture = new ImageView(context);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WA.class);
				intent.putExtra("url", getAd().getWapUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				dismiss();
			}
		});
		layout.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
	}

	final AdInfo getAd() {
		return (AdInfo) ads.get(index);
	}

	final void refresh() {
		index = (index + 1) % ads.size();
		showCurrent();
	}

	// 后台取图片, 仍是当前广告时显示, 并记录展示的位置
	private void showCurrent() {
		component.setIndex(index);
		final int shown = index;
		final String url = getAd().getPicUrl();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ADUtil.getBitMap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (shown == index) {
							picture.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getContext().getApplicationContext().registerReceiver(closeReceiver,
				new IntentFilter(AppConfig.closeAction));
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		animation.setAnimationListener(new EmptyAnimationListener(this));
		layout.startAnimation(animation);
		timer = new Timer();
		timer.schedule(new RefreshTimerTask(this), REFRESH_PERIOD, REFRESH_PERIOD);
		showCurrent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getContext().getApplicationContext().unregisterReceiver(closeReceiver);
		timer.cancel();
	}
}
