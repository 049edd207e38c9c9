/*
 * Downloads one URL into the app's external files directory on a background thread, then asks the
 * system to open the file. Every outcome is reported to DownloadHandler, which runs on the
 * constructing thread's Looper and drives a progress dialog and toasts there. Failures inside
 * downloadFile are raised as RuntimeExceptions whose message is a ConstantUtil code, and one catch
 * maps each code to a handler message. The dialog's button sets immediatelyEnd, which the copy
 * loop checks after each read.
 */
package com.gartetro.field.pad.task;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.DialogUtil;
import com.demo.util.ConstantUtil;
import com.demo.util.NetworkUtil;
import com.demo.util.OpenFileIntent;
import com.demo.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread{
	private Context mContext;
	private String viewUrl;
	private DownloadHandler mHandler;
	private InputStream is;
	private FileOutputStream os;
	/**
	 * Set from the dialog's button on the handler's thread and polled by the copy loop on this
	 * thread.
	 */
	private boolean immediatelyEnd;
	private String filePath;

	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because DownloadHandler
	 * uses the no-argument Handler constructor, which binds to the calling thread's Looper.
	 */
	public DownloadThread(Context context, String url){
		mContext = context;
		viewUrl = url;
		mHandler = new DownloadHandler(context);
	}

	public void setImmediatelyStop(boolean immediatelyEnd){
		this.immediatelyEnd = immediatelyEnd;
	}

	public void run() {
		super.run();
		try {
			// Only the no-network case is reported here; other failures are handled inside
			// downloadFile.
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				throw new RuntimeException(ConstantUtil.EXCEPTION_NETWORK_DISAVAILABLE);
			}
			downloadFile(viewUrl);
		}catch(RuntimeException e){
			if(ConstantUtil.EXCEPTION_NETWORK_DISAVAILABLE.equals(e.getMessage())){
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_NETWORK_DISAVAILABLE);
			}
		}
	}

	public void downloadFile(String url) {
		try {
			String downloadUrl = url.replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("\\+", "%20").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&");

			// Shows the progress dialog, titled with the decoded URL, before any connection is
			// made.
			Message msg = mHandler.obtainMessage(DownloadHandler.MESSAGE_WHAT_SHOWDIALOG, downloadUrl);
			mHandler.sendMessage(msg);

			URL fileUrl = new URL(downloadUrl);
			HttpURLConnection conn = null;
			// Any connection error or non-200 status becomes the HTTPURLCONNECTION_FAILED code so
			// the outer catch can map it.
			try{
				conn = (HttpURLConnection) fileUrl.openConnection();
				conn.setConnectTimeout(5000);
				int responseCode = conn.getResponseCode();
				if(responseCode != HttpURLConnection.HTTP_OK){
					throw new IOException("ResponseCode not 200.");
				}
			}catch(IOException e){
				throw new RuntimeException(ConstantUtil.EXCEPTION_HTTPURLCONNECTION_FAILED);
			}

			// This is -1 when the server sends no length, and the space check below then passes.
			int fileSize = conn.getContentLength();// 获得文件大小

			boolean storageAvailable = SDCardUtil.isExternalStorageWritable();// 检查SD卡是否可用
			if(!storageAvailable || fileSize > SDCardUtil.getSDFreeByteSize()){
				throw new RuntimeException(ConstantUtil.EXCEPTION_EXTERNALSTORAGE_DIS_WRITABLE);
			}

			// Takes the text after the last separator and strips any query; e.g.
			// .../files/report.pdf?id=3 gives report.pdf.
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf(File.separator)+1);
			if(fileName.contains("?")){
				fileName = fileName.substring(0, fileName.indexOf("?"));
			}
			filePath = mContext.getExternalFilesDir(null) + File.separator + fileName;
			//文件名过长时改用短文件名
			if(fileName.length() > 100){
				String extension = downloadUrl.substring(downloadUrl.lastIndexOf("."));
				fileName = "Test" + extension;
			}
			// This replaces the path set above, so the file is written under the possibly
			// shortened name.
			filePath = mContext.getExternalFilesDir(null) + File.separator + fileName;
			
			is = conn.getInputStream();
			os = new FileOutputStream(filePath);
			byte[] buffer = new byte[4 * 1024];// 每次存取的最大容量
			int len = 0;
			int currentSize = 0;// 当前下载了多少

			// Each chunk is written, then progress is sent as a percent of fileSize; e.g. 40960 of
			// 163840 bytes gives 25. The long cast keeps currentSize*100 from overflowing int on
			// files over about 21 MB.
			while ((len = is.read(buffer)) != -1) {
				// Checked after each read, so a cancel stops the copy within one 4 KB chunk and
				// the partial file is deleted in the catch below.
				if(immediatelyEnd){
					throw new RuntimeException(ConstantUtil.EXCEPTION_IMMEDIATELY_END_THREAD);
				}

				os.write(buffer, 0, len);
				currentSize += len;// 不断获得当前下载量
				int progress = (int) ((long) currentSize * 100 / fileSize);
				// With no known length every chunk reports 100, which makes the handler close the
				// dialog on the first chunk.
				if(fileSize==-1)
					progress = 100;
				Message message = new Message();
				message.arg1 = progress;
				message.what = DownloadHandler.MESSAGE_WHAT_UPDATE_PROGRESS;
				mHandler.sendMessage(message);
			}
			
			// Reached only after the whole body is copied; an ActivityNotFoundException gets its
			// own toast and other errors are only printed.
			try {
				Intent openFileIntent = OpenFileIntent.getOpenFileIntent(filePath, fileName, mContext);
				mContext.startActivity(openFileIntent);
			}catch(Exception e){
				e.printStackTrace();
				if(e instanceof ActivityNotFoundException){
					mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_ACTIVITY_NOT_FOUND);
				}
			}
			
		} catch (MalformedURLException e) {// 输入的文件URL错误时
			mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_MALFORMEDURLEXCEPTION);
		} catch (RuntimeException e) {
			e.printStackTrace();
			if(ConstantUtil.EXCEPTION_HTTPURLCONNECTION_FAILED.equals(e.getMessage())){
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_HTTPURLCONNECTION_FAILED);
			}else if(ConstantUtil.EXCEPTION_GETNETWORKFILE_FAILED.equals(e.getMessage())){
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_GETNETWORKFILE_FAILED);
			}else if(ConstantUtil.EXCEPTION_EXTERNALSTORAGE_DIS_WRITABLE.equals(e.getMessage())){
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_EXTERNALSTORAGE_DIS_WRITABLE);
			}else if(ConstantUtil.EXCEPTION_FILE_NOT_EXIST.equals(e.getMessage())){
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_FILE_NOT_EXIST);
			}else if(ConstantUtil.EXCEPTION_IMMEDIATELY_END_THREAD.equals(e.getMessage())){
				// filePath is always set by this point, because the stop flag is only checked
				// inside the copy loop.
				mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_IMMEDIATELY_END_THREAD);
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
		} catch (IOException e) {// 写入文件出错时
			e.printStackTrace();
			mHandler.sendEmptyMessage(DownloadHandler.MESSAGE_WHAT_IOEXCEPTION);
		} finally {// 关闭文件流
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An inner class, not static, so the dialog button can call setImmediatelyStop on the owning
	 * thread object.
	 */
	class DownloadHandler extends Handler{
		/**
		 * What codes shared between the download thread and handleMessage; only their distinctness
		 * matters to the switch.
		 */
		public static final int MESSAGE_WHAT_FILE_NOT_EXIST = 635;
		public static final int MESSAGE_WHAT_IMMEDIATELY_END_THREAD = 637;
		public static final int MESSAGE_WHAT_IOEXCEPTION = 639;
		public static final int MESSAGE_WHAT_GETNETWORKFILE_FAILED = 641;
		public static final int MESSAGE_WHAT_HTTPURLCONNECTION_FAILED = 643;
		public static final int MESSAGE_WHAT_MALFORMEDURLEXCEPTION = 645;
		public static final int MESSAGE_WHAT_EXTERNALSTORAGE_DIS_WRITABLE = 647;
		public static final int MESSAGE_WHAT_NETWORK_DISAVAILABLE = 649;
		public static final int MESSAGE_WHAT_UPDATE_PROGRESS = 651;
		public static final int MESSAGE_WHAT_SHOWDIALOG = 653;
		public static final int DIALOG_DOWNLOAD_PROGRESS = 655;
		public static final int MESSAGE_WHAT_ACTIVITY_NOT_FOUND = 670;
		public static final int MAX_PROGRESS = 100;
		private Context mContext;
		private ProgressDialog mProgressDialog;
		
		public DownloadHandler(Context context){
			mContext = context;
			// Built up front but shown only when MESSAGE_WHAT_SHOWDIALOG arrives; touches outside
			// it and the back key do not cancel it, leaving the button as the way to stop.
			mProgressDialog = DialogUtil.createProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("title_name");
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(MAX_PROGRESS);
			// The button only sets the stop flag, which the copy loop sees after its next read.
			mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setImmediatelyStop(true);
				}
			});
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs on the handler's Looper thread, and any exception from the dialog or a
				// toast is printed instead of propagating.
				switch (msg.what) {
					case MESSAGE_WHAT_ACTIVITY_NOT_FOUND:
						Toast.makeText(mContext, R.string.application_not_found_exception, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_SHOWDIALOG:
						Bundle bundle = new Bundle();
						bundle.putString("dialog_title", (String) msg.obj);
						mProgressDialog.setTitle((String) msg.obj);
						mProgressDialog.setProgress(0);
						mProgressDialog.show();
						break;
					case MESSAGE_WHAT_FILE_NOT_EXIST:
						Toast.makeText(mContext, R.string.open_file_failed, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_UPDATE_PROGRESS:
						int progress = msg.arg1;
						// A full bar closes the dialog instead of being drawn; e.g. the last chunk
						// of a sized file sends exactly 100.
						if(progress >= MAX_PROGRESS){
							mProgressDialog.dismiss();
						}else{
							mProgressDialog.setProgress(progress);
						}
						break;
					case MESSAGE_WHAT_HTTPURLCONNECTION_FAILED:
						mProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.http_url_connection_failed, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_EXTERNALSTORAGE_DIS_WRITABLE:
						mProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.externalStorage_unavailable, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_MALFORMEDURLEXCEPTION:
						mProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.invalid_network_link, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_IOEXCEPTION:
						mProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.downloadFile_failed, Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_WHAT_IMMEDIATELY_END_THREAD:
						mProgressDialog.dismiss();
						break;
					case MESSAGE_WHAT_GETNETWORKFILE_FAILED:
						mProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.getnetwork_file_failed, Toast.LENGTH_SHORT).show();
						break;
					// Sent from run before the dialog is shown, so there is nothing to dismiss.
					case MESSAGE_WHAT_NETWORK_DISAVAILABLE:
						Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
		
	}
	
}
