/*
 * Runs the in-app update flow from a JSON response: handleUpdateResponse parses it, and
 * showUpdateDialog shows version text with confirm and cancel buttons. Confirm leads to
 * installOrDownload. If the APK is already on disk and matches the cached UpdateInfo it is
 * installed; if it may not match, a DownloadTask check runs; if there is no usable file, a
 * DownloadThread starts. That thread streams the APK into a .dl file while hashing it, checks the
 * hash against the JSON md5, renames the file into place and installs it. Worker threads post
 * numbered messages to the handler, which applies them on the thread that constructed this object.
 */
package com.lorretec.live.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.live.R;
import com.lorretec.live.appliction.OttApplication;
import com.lorretec.live.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	/**
	 * 判断版本号
	 * 判断强制更新
	 * 弹框更新内容和当前最新版本
	 * 
	 * 确定、取消按钮
	 * 确定按钮：判断本地有无更新文件
	 *                    有：判断更新文件是否完整
	 *                             不完整：下载
	 *                             完整：安装
	 *                     无：下载
	 */
	static final String TAG = UpdateManager.class.getSimpleName();
	
	/** 文件下载目录 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + File.separator + "OttLiveX";

	protected Context context;
	private Toast toast;

	//信息栏
	TextView infoView;
	
	//确定按钮
	Button confirmButton;
	//取消按钮
	Button cancelButton;
	//主对话框
	Dialog dialog;
	
	/**
	 * 0 means confirm is highlighted and 1 means cancel; UpdateKeyListener writes it and reads it
	 * when Enter or the centre key is pressed.
	 */
	int focusIndex=0;
	
	/** 更新的json结果 */
	JSONObject updateObject = null;
	
	/**
	 * At most one check task runs at a time: startDownloadTask creates a new one only when this is
	 * null or cancelled, and DownloadTask clears it on an empty result.
	 */
	protected FileMd5Task downloadTask;
	/**
	 * The last verified download, set through handler code 7 or by DownloadTask; isSameFileMd5
	 * compares against it before a file on disk is reused.
	 */
	UpdateInfo updateInfo;
	private String apkName;
	/**
	 * Kept so that startDownload can ignore a new request while a download is still running.
	 */
	private Thread downloadThread;
	/**
	 * Created in the constructor, so it delivers to that thread's Looper; the constructor must run
	 * on a thread that has a Looper, usually the UI thread.
	 */
	Handler handler;
	
	@SuppressLint("HandlerLeak") 
	public UpdateManager(Context context) {
		this.context = context;
		this.handler = new UpdateHandler(this);
	}
	
	private static File getDownloadFile(String fileName) {
		return new File(DOWNLOAD_DIR,fileName);
	}
	
	/**
	 * arg1 carries the total and arg2 the bytes so far. Both are cast to int, so values past
	 * Integer.MAX_VALUE wrap, and an unknown content length arrives as a negative total.
	 */
	private void sendProgress(long contentLength, long downloaded,ProgressDialog progressDialog) {
		Message.obtain(handler, 6, (int) contentLength, (int) downloaded, progressDialog).sendToTarget();
	}

	/**
	 * Does nothing for a null dialog or one that is already hidden.
	 */
	static void dismissDialog(ProgressDialog progressDialog) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.cancel();
		}
		
	}

	static void installApk(Context context,File file) {
		// FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-Activity context such as the
		// one DownloadThread passes in.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		//打开一个新的Activity堆栈
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		
	}

	/**
	 * Reuses one Toast: a message still showing is cancelled and replaced, so rapid calls don't
	 * queue up. This method touches the UI, so worker threads use postToast instead.
	 */
	void showToast(CharSequence str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		} else {
			toast.cancel();
			toast.setText(str);
		}
		toast.show();
	}
	
	private void startDownload(String url, File file, String md5) {
		logDebug("downloadfile:"+url+"-->"+file+","+md5);
		// A new thread and progress dialog are created only when no download is running; a repeat
		// request during a download is silently ignored.
		if((downloadThread==null) || !downloadThread.isAlive() || downloadThread.isInterrupted()){
			ProgressDialog progressDialog = createProgressDialog();
			downloadThread = new DownloadThread(this,url,file,md5,progressDialog);
			downloadThread.start();
		}
		
	}
	
	private void updateDigest(MessageDigest digest, byte[] buf, int offset, int len) {
		if(digest!=null){
			digest.update(buf, offset, len);
		}
	}
	
	/**
	 * Returns true only when info exists and names the same path, the file's modification time
	 * still equals the one recorded after the download, and the md5 matches ignoring case. For
	 * example, a file rewritten after the download gets a new time, fails here and forces a new
	 * check.
	 */
	private boolean isSameFileMd5(String md5, File apkFile, UpdateInfo info) {
		if(info!=null){
		    logDebug("isSameMD5:"+md5+","+apkFile+","+info.file+","+info.md5);
			if((apkFile==info.file) || (apkFile.compareTo(info.file)==0)){
				logDebug("isSameMD5:  same file ");
				if(apkFile.lastModified()==info.lastModified){
					logDebug("isSameMD5:  same modify ");
					if(info.md5.equalsIgnoreCase(md5)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean isStatusOk(StatusLine status) {
		// Any code other than 200, for example 404, posts a toast with that code and returns
		// false, which makes downloadFile return null.
		if(status.getStatusCode()!=HttpStatus.SC_OK){
			postToast("升级服务器开小差了，下次进入将重新尝试："+status.getStatusCode());
			return false;
		}
		return true;
	}
	
	/**
	 * Called with a check task's result. If the recorded file still matches the JSON md5, the APK
	 * is installed; otherwise a warning is shown and the APK is downloaded again, ignoring the
	 * file on disk.
	 */
	boolean checkExistingFileOrDownload(JSONObject result,UpdateInfo info) {
		String md5 = result.optString("md5");
		logDebug("checkExistsFileMd5IfSameThenInstallElseDownload:"+info);
		if(isSameFileMd5(md5,info.file,info)){
			installApk(context,info.file);
			return  true;
		}else{
			// 文件与服务器上不一致，重新下载 
			showToast("检测发现文件与服务器上的不匹配，将重新下载。");
		 	downloadUpdate(result);
		}
		return  false;
	}
	

	/**
	 * 开始校验任务
	 * @param result
	 * @param apkFile
	 */
	private FileMd5Task startDownloadTask(JSONObject result,File apkFile) {
		 // A task that is still running is reused rather than starting a second check of the same
		 // file.
		 if((downloadTask==null) || downloadTask.isCancelled() ){
			 downloadTask = new DownloadTask(this,result);
			 downloadTask.execute(apkFile);
		 }
		 return  downloadTask;
	}
	
	static void updateProgressMessage(ProgressDialog progressDialog, long downloaded,long contentLength) {
		if(progressDialog!=null){
			progressDialog.setMessage("请稍后..."+Formatter.formatFileSize(progressDialog.getContext(), downloaded)
	                +"/"+Formatter.formatFileSize(progressDialog.getContext(), contentLength));
		}
	}
	
	/**
	 * Worker-thread form of showToast: code 8 makes the handler call showToast on its own thread.
	 */
	void postToast(CharSequence text) {
		Message.obtain(handler, 8, text).sendToTarget();
	}		
	
	static void logDebug(Object message) {
		Log.d(TAG, String.valueOf(message));
	}	
	private File getApkFile(JSONObject result) {
		return getDownloadFile(getApkFileName(result));
	}

	/**
	 * 下载apk
	 * @param url
	 * @return
	 */
	protected UpdateInfo downloadApkFile(String url,File apkFile,String fileMd5,ProgressDialog dialog) throws IOException {
		File downloadDir = new File(DOWNLOAD_DIR);
		// mkdirs also returns false when the directory already exists, so the path is deleted only
		// when it is still not a directory afterwards.
		boolean isMkdirs = downloadDir.mkdirs();
		if(!isMkdirs && !downloadDir.isDirectory()){
			IoUtils.deleteFile(downloadDir.getAbsolutePath());
		}
		// Downloads to apkFile plus .dl so that an interrupted transfer never leaves a
		// half-written APK under the final name; any leftover temp file is removed first.
		File tmpFile = new File(apkFile.getAbsoluteFile() + ".dl");
		tmpFile.delete();
		String md5 = downloadFile(url, tmpFile,dialog);
		logDebug("file md5:"+fileMd5+",download file md5:"+md5);
		
		// The JSON md5 must come first. On a mismatch the temp file is deleted and code 5 closes
		// the progress dialog.
		if(!verifyMd5(fileMd5, md5)){
			tmpFile.delete();
			if(dialog!=null){
				Message.obtain(handler, 5, dialog).sendToTarget();
			}
			return null;
		}
		
		// Replaces any older APK with the verified temp file.
		if(tmpFile.exists()){
			apkFile.delete();
			tmpFile.renameTo(apkFile);
		}
		UpdateInfo info = null;
		// No info is made when the download produced no hash, for example after a non-200 status
		// or an empty body, so the caller does not install.
		if(!TextUtils.isEmpty(md5)){
			 info = new UpdateInfo();
			 info.file = apkFile;
			 info.md5 = md5;
			 // Recorded after the rename, so isSameFileMd5 compares against the file's final
			 // modification time.
			 info.lastModified = apkFile.lastModified();
		}
		return info;
	}
	
	/**
	 * Returns the hex MD5 of the bytes written, or null for a non-200 status, a missing body or
	 * zero bytes; I/O errors propagate to DownloadThread.
	 */
	protected String downloadFile(String url, File file,ProgressDialog progressDialog) throws IOException {
	    InputStream content = null;
	    MessageDigest digest = null;
		OutputStream out = null;
		try {
	      HttpClient httpclient = new DefaultHttpClient();
	      HttpResponse response = httpclient.execute(new HttpGet(url));
	      if(isStatusOk(response.getStatusLine())){
		     HttpEntity entity = response.getEntity();
		     content = entity.getContent();
		     if (content != null) {
		    	 long contentLength = entity.getContentLength();
		    	 
		    	 digest = IoUtils.newMd5Digest();
		    	 
		    	 byte[] buf = new byte[8192];
		         out = new FileOutputStream(file);
		         int len;
		         int downloaded = 0;
		         // Each chunk of up to 8192 bytes is hashed and written in the same pass, so the
		         // hash covers exactly the file contents, and progress is posted after every
		         // chunk.
		         while ((len = content.read(buf)) >= 0) {
		        	 updateDigest(digest, buf, 0, len);
		        	 out.write(buf, 0, len);
		        	 downloaded += len;
		        	 if(progressDialog!=null){
		        		 sendProgress(contentLength,downloaded,progressDialog);
		        	 }
		         }
		         
		         // An empty body counts as a failure: the file is deleted and null is returned.
		         if(downloaded < 1){
		        	 file.delete();
		        	 return null;
		         }
		         out.flush(); 
		      }else{
		    	  return null;
		      }
	      }
	
	    }finally {
	    	// The streams are closed even when reading or writing throws.
	    	if(content!=null){
				content.close();
			}
	    	if(out!=null){
				out.close();
			}
	    }
		return digest==null?null:IoUtils.toHex(digest.digest());
	  }
	
	protected String getApkFileName(JSONObject result) {
		// versionCode defaults to 0, so versionCode 12 gives OTT_Together_12.apk and a missing
		// versionCode gives OTT_Together_0.apk.
		return "OTT_Together_"+result.optInt("versionCode",0)+".apk";
	}

	public void handleUpdateResponse(Context context,String responsePkg) {
	    JSONObject result = null;
		try {
			result = new JSONObject(responsePkg);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		// Text that cannot be parsed is only logged, and no dialog appears.
		if (result!=null) {
			this.apkName = getApkFileName(result);
			showUpdateDialog(result);
	    }
	}


	
	/**
	 * 下载
	 * @param result
	 * @param apkFile
	 */
	protected void downloadApk(JSONObject result,File apkFile) {
		// Missing keys give empty strings; an empty md5 later passes verification after a warning
		// toast.
		String downloadUrl = result.optString("downloadUrl");
		String md5 = result.optString("md5");

		startDownload(downloadUrl,apkFile,md5);
	}
	
	/**
	 * returns false if md5 mismatch.
	 */
	protected boolean verifyMd5(String md5, String file_md5) {
		// The first argument is the expected md5 from the JSON and the second is the computed one.
		// An empty expected value passes after a warning; otherwise the comparison is exact and
		// case-sensitive.
		if(TextUtils.isEmpty(md5)){
			postToast("暂时无法校验新版本是否完整，如果安装出错，等您下次再进入应用时将重新为您尝试下载新版本。");
			return true;
		}else if (!md5.equals(file_md5)) {
			postToast("因为网络原因，下载的新版本貌似已经损坏，如果安装出错，等您下次再进入应用时将重新为您尝试下载新版本。");
			return false;
		}
		return true;
	}
	
	 protected void showUpdateDialog(JSONObject result) {
		 // Stores the JSON in updateObject so the key listener can act on it, then builds the view
		 // and wires click and key handling.
		 updateObject = result;
		 //文件描述
			String desc = result.optString("desc");
			//最新版本名
			String versionName =result.optString("versionName");
			//最新版本号
			String versionCode =result.optString("versionCode");
			//更新信息
			String info =result.optString("info");
			//取当前版本名
			String currentVersionName = getCurrentVersionName();
			StringBuilder sb= new StringBuilder();
	 		
			//对话框的初始化
		    LayoutInflater inflater = LayoutInflater.from(context);
		    View view = inflater.inflate(R.layout.update_build,null);
		    
			LinearLayout lay = (LinearLayout)view.findViewById(R.id.layout_update);
			// The layout and the info text share one key listener, so keys pressed while either
			// has focus still reach the confirm and cancel handling.
			lay.setOnKeyListener(keyListener);
			//初始化当前版本
			TextView txt_versionName=(TextView)view.findViewById(R.id.txt_versionName);
			txt_versionName.setText(String.format(" %s (当前版本 %s)", versionName,currentVersionName));

			
			//初始化信息
			infoView=(TextView)view.findViewById(R.id.tv_info);
			infoView.setMovementMethod(new ScrollingMovementMethod());
			infoView.setText(info);
			infoView.setOnKeyListener(keyListener);
			
			//确定按钮
			confirmButton=(Button)view.findViewById(R.id.btn_update_confirm);
			confirmButton.setBackgroundResource(R.drawable.dialog_focus);
			confirmButton.setOnClickListener(new ConfirmClickListener(this,result));
			//取消按钮
			cancelButton=(Button)view.findViewById(R.id.btn_update_cancel);
			cancelButton.setOnClickListener(new CancelClickListener(this));
			
			//对话框初始化
			dialog = new AlertDialog.Builder(context).create();
			
			// A forced update removes the cancel button and dismissal by the back key, leaving
			// confirm as the button to act on.
			if(isForceUpdate(result)){	//判断强制升级
				dialog.setCancelable(false);//对话框禁用
				cancelButton.setVisibility(View.GONE);//没取消按钮 
			}
			
			dialog.show();
			
			// The custom view is set on the window after show(), replacing the AlertDialog's own
			// content.
			dialog.getWindow().setContentView(view);	
	  }
	 
	 /**
	  * Initialised as a field, so it exists before the constructor body runs and before any dialog
	  * is built.
	  */
	 private View.OnKeyListener keyListener=new UpdateKeyListener(this);

	 protected ProgressDialog createProgressDialog(){
		 // Shown at once as an indeterminate spinner, so callers must be on the UI thread.
		 ProgressDialog progressDialog = new ProgressDialog(context);
		 progressDialog.setTitle("正在下载");		 
		 progressDialog.setMessage("请稍后...");
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.show();
         return progressDialog;
	 }
	 
	/**
	 * Returns true when an APK for this versionCode is on disk and the JSON has an md5: the APK is
	 * installed if it matches updateInfo, otherwise a check task starts. Returns false after
	 * starting a fresh download, which also happens whenever md5 is empty.
	 */
	protected boolean installOrDownload(JSONObject result) {
		String md5 = result.optString("md5");
		
		File apkFile = getApkFile(result);
		
		if(apkFile.exists() && !TextUtils.isEmpty(md5)){
			// 弹框提示正在校验 
			showToast("检测到新版本文件已下载，正在校验文件是否完整。");
			if(isSameFileMd5(md5,apkFile,updateInfo)){
				installApk(context,apkFile);
			}else{
				startDownloadTask(result, apkFile);
			}
			return true;
		}else{
			downloadApk(result,apkFile);
		    return false;
		}
	}
	 
	 public String getCurrentVersionName(){
			return OttApplication.packageInfo.versionName;
		}
	 
	 /**
	  * 是否强制升级
	  * @param result
	  * @return
	  */
	 public boolean isForceUpdate(JSONObject result){
		 PackageInfo packageInfo = OttApplication.packageInfo;
		 // A missing miniVersionCode defaults to -1, so with a non-negative installed versionCode
		 // it never forces an update; for example, installed 10 with miniVersionCode 12 forces
		 // one.
		 int minVersionCode = result.optInt("miniVersionCode", -1);
		 return packageInfo.versionCode < minVersionCode;
	 }
	 
	 /**
	  * 是否更新
	  * @param result
	  * @return
	  */
	 public boolean needsUpdate(JSONObject result){			 
		 PackageInfo packageInfo = OttApplication.packageInfo;
		 // A missing versionCode reads as 0, so only a forced update can then return true; for
		 // example, installed 10 and versionCode 11 returns true.
		 return isForceUpdate(result) || packageInfo.versionCode < result.optInt("versionCode");
	 }
	 
	 
	 protected void downloadUpdate(JSONObject result) {
		 // Downloads unconditionally, without looking at a file already on disk.
		 File apkFile = getApkFile(result);
		 downloadApk(result,apkFile);
	}
}
