package com.android.qiushui.app.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.qiushui.app.dmc.common.net.NetworkUtil;
import com.android.qiushui.app.dmc.config.AppConfig;
import com.android.qiushui.app.dmc.model.AdInfo;
import com.android.qiushui.app.drawable.PrefsHelper;
import com.android.qiushui.app.dmt.util.StringUtils;

import java.util.List;

abstract class AdComponent {
	static boolean showAtScreenOn = false;
	protected boolean loading = false;
	private Context context = null;
	private String appKey = null;

	// 用户解锁时展示广告; 应用安装后移除它的广告
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				if (showAtScreenOn) {
					CoverAdComponent.showAd(getContext());
				}
			} else if (intent.getData() != null) {
				removeAd(intent.getData().getSchemeSpecificPart());
			}
		}
	};

	AdComponent(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		showAtScreenOn = PrefsHelper.getBoolean(context, AppConfig.dpCoverKey,
				AppConfig.showOnUserKey, false);
		IntentFilter installed = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		installed.addDataScheme("package");
		context.getApplicationContext().registerReceiver(receiver, installed);
		context.getApplicationContext().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	final Context getContext() {
		return context;
	}

	final String getAppKey() {
		return appKey;
	}

	protected void release() {
		context.getApplicationContext().unregisterReceiver(receiver);
	}

	protected abstract void load();

	protected abstract void removeAd(String packageName);

	// 列表到达后由子类处理等待中的展示
	protected void checkPendingShow() {
	}

	protected final void requestLoad(boolean checkNetwork) {
		if (!checkNetwork || NetworkUtil.isNetworkConnected(context)) {
			load();
		}
	}

	// 在插屏对话框中展示第 index 条广告, 返回是否展示成功; 没有图片的广告无法展示
	protected final boolean showAdAt(List ads, int index) {
		if (StringUtils.isEmpty(((AdInfo) ads.get(index)).getPicUrl())) {
			return false;
		}
		try {
			new CoverDialog(context, (CoverAdComponent) this, ads, index).show();
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
