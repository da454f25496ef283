/*
 * Builds and reads the intents passed between the app and its update service. Service commands
 * share one update action and name the command in the "-f" string extra, which the is* checks
 * compare ignoring case. Depending on the command, "-t" carries a port, a channel id, a URL or a
 * message type. Message broadcasts use their own action and store an int in "-f", so the command
 * checks return false for them.
 */
package com.lorretec.live.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.lorretec.live.activity.MapHolder;

public class ServerIntents
{

	public static ComponentName startService(Context context) {
		return context.startService(newUpdateIntent());
	}

	public static ComponentName sendStartWebServer(Context context, int port) {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "startWebServer");

		// Only ports 1 to 65534 are added; 0, negative values and 65535 leave "-t" out.
		if (port > 0 && port < 65535) {
			update.putExtra("-t", port);
		}
		return context.startService(update);
	}

	public static Intent newMsgIntent() {
		return new Intent("com.otttogether.msg");
	}

	/**
	 * This intent is sent as a broadcast, not a service start; "-d" carries whatever text the
	 * caller passes.
	 */
	public static Intent newUpdateApkIntent(String url) {
		Intent i = new Intent("com.lorretec.live.updateapk");
		i.putExtra("-f", "update_apk");
		i.putExtra("-d", url);
		return i;
	}

	/**
	 * type goes to "-t" and level to "-f", both as ints.
	 */
	public static Intent newMsgIntentWith(String msg, int type, int level) {
		Intent i = newMsgIntent();
		i.putExtra("msg", msg);
		i.putExtra("-t", type);
		i.putExtra("-f", level);
		return i;
	}

	public static void sendUpdateApkWithUrl(Context context, String versionUrl) {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "update_apk");

		// A null or empty URL leaves "-t" unset.
		if (!TextUtils.isEmpty(versionUrl)) {
			update.putExtra("-t", versionUrl);
		}

		context.startService(update);
	}

	public static boolean isMsgIntent(Intent i) {
		return (i != null ? "com.otttogether.msg".equals(i.getAction()) : false);
	}

	/**
	 * A null intent, or a missing or non-string "-f" extra, gives false.
	 */
	private static boolean hasCommand(Intent i, String command) {
		return i != null ? command.equalsIgnoreCase(i.getStringExtra("-f")) : false;
	}

	public static ComponentName sendStopServer(Context context) {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "stopServer");
		return context.startService(update);
	}

	public static Intent newUpdateIntent() {
		return new Intent("com.lorretec.live.update");
	}

	public static void sendUpdate(Context context, int channelId) {
		Intent updateIntent = new Intent("com.lorretec.live.update");
		updateIntent.putExtra("-f", "update");
		updateIntent.putExtra("-t", channelId);
		context.startService(updateIntent);
	}

	public static boolean isCheck(Intent i) {
		return hasCommand(i, "check");
	}

	public static ComponentName sendStopWebServer(Context context) {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "stopWebServer");
		return context.startService(update);
	}

	public static Intent newCheckIntent() {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "check");
		return update;
	}

	public static boolean isPlay(Intent i) {
		return hasCommand(i, "play");
	}

	public static ComponentName sendStartCheckUrl(Context context) {
		Intent update = new Intent("com.lorretec.live.update");
		update.putExtra("-f", "startCheckurl");
		return context.startService(update);
	}

	public static boolean isStartCheckUrl(Intent i) {
		return hasCommand(i, "startCheckurl");
	}

	public static boolean isStopPlay(Intent i) {
		return hasCommand(i, "stopPlay");
	}

	public static void sendUpdateApk(Context context) {
		sendUpdateApkWithUrl(context, null);
	}

	public static boolean isStartWebServer(Intent i) {
		return hasCommand(i, "startWebServer");
	}

	public static boolean isStopServer(Intent i) {
		return hasCommand(i, "stopServer");
	}

	public static boolean isStopWebServer(Intent i) {
		return hasCommand(i, "stopWebServer");
	}

	public static boolean isSwitch(Intent i) {
		return hasCommand(i, "switch");
	}

	public static boolean isUpdate(Intent i) {
		return hasCommand(i, "update");
	}

	public static boolean isUpdateApk(Intent i) {
		return hasCommand(i, "update_apk");
	}

	/**
	 * Checks the intent's categories, not the "-s" int extra that getSize reads.
	 */
	public static boolean hasSizeCategory(Intent i) {
		return i != null ? i.hasCategory("-s") : false;
	}

	public static int getSize(Intent i) {
		return i != null ? i.getIntExtra("-s", 0) : 0;
	}

	public static int getCid(Intent i) {
		return i != null ? i.getIntExtra("-cid", 0) : 0;
	}

	/**
	 * Reads the same "-t" extra as getChannelIdExtra; which meaning applies depends on the
	 * command. A missing or non-int value gives 0.
	 */
	public static	int getTime(Intent i) {
		return i != null ? i.getIntExtra("-t", 0) : 0;
	}

	public static int getChannelIdExtra(Intent i) {
		return i != null ? i.getIntExtra("-t", 0) : 0;
	}

	/**
	 * Follows the "Bundle" extra to a MapHolder under "FLAG_SURFACE" and takes its "-surface"
	 * entry. Only a null intent yields null; a missing link in that chain throws.
	 */
	public static SurfaceView getSurfaceView(Intent i) {
		return i != null ? (SurfaceView) ((MapHolder) i.getBundleExtra("Bundle")
				.getSerializable("FLAG_SURFACE")).getMap()
				.get("-surface")
				: null;
	}

}
