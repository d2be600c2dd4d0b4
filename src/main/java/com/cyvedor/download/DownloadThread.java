/*
 * Downloads one resource into a file on its own thread, continuing from a byte count saved in a
 * serialized record file by sending an HTTP Range request. The run loop reconnects after pauses
 * and errors, counting failures. The caller-side methods change the shared state field and notify
 * the shared lock; the loop checks that state between chunks and waits on the lock while paused.
 * Cancel, failure or too many errors delete both files; success deletes only the record.
 */
package com.cyvedor.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 下载线程，负责实际的下载。连接出错时在本线程内重试，超过5次则判定下载失败；暂停时等待恢复后重新连接继续下载。
 */
public final class DownloadThread extends Thread {
	private String url;
	private DownloadObserver callback;
	private int totalLength;
	private File file;
	private File recordFile;
	private int downloaded = 0;
	/**
	 * Shared with caller threads; 0 means never started, otherwise one of DownloadTask's state
	 * constants.
	 */
	private int state = 0;
	private int retryCount;//错误连接重试计数
	private DownloadProgress progress;//下载任务的进度
	private Object lock;

	/**
	 * @param url
	 *            下载使用的url
	 * @param callback
	 *            回调接口
	 * @param totalLength
	 *            文件总长度
	 * @param file
	 *            文件存储位置
	 * @param recordFile
	 *            记录文件存储的位置
	 * @param lock
	 *            暂停等待使用的锁
	 */

	public DownloadThread(String url, DownloadObserver callback, int totalLength, File file, File recordFile,
			Object lock) {
		this.url = url;
		this.callback = callback;
		this.totalLength = totalLength;
		this.file = file;
		this.recordFile = recordFile;
		this.lock = lock;
		retryCount = 0;
	}

	/**
	 * 循环下载，暂停或可重试的错误后重新连接继续下载
	 */
	@Override
	public final void run() {
		while (true) {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile rf = null;
			try {
				// Each pass rereads the saved record, so after a resume any bytes written after
				// the last save are fetched again and overwritten at the same offsets.
				if (file.exists() && recordFile.exists()) {// 如果下载文件和记录文件都存在，则是下载中
					FileInputStream fis = new FileInputStream(recordFile);
					ObjectInputStream ois = new ObjectInputStream(fis);
					progress = (DownloadProgress) ois.readObject();
					fis.close();
					ois.close();
				} else {
					progress = new DownloadProgress();
				}
				downloaded = progress.getDownloaded();
				URL URL = new URL(url);
				conn = (HttpURLConnection) URL.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				// For example 4096 bytes done of 10000 asks for bytes=4096-9999.
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-" + (totalLength - 1));
				// A server that ignores the Range answers 200 with the whole body, which goes from byte 0.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					downloaded = 0;
				}
				// Mode "rwd" makes each write reach storage before returning; seeking to the count
				// continues the file in place.
				rf = new RandomAccessFile(file, "rwd");
				rf.seek(downloaded);
				is = conn.getInputStream();
				byte[] buffer = new byte[2048];
				int len;
				// The read happens before the state test, so the chunk read when a pause or cancel
				// is seen is dropped unwritten.
				while ((len = is.read(buffer)) != -1 && state != DownloadTask.IN_PAUSED && state != DownloadTask.IN_CANCALED && state != DownloadTask.IN_DOWNLOADFAILED) {
					rf.write(buffer, 0, len);
					downloaded += len;
					callback.onProgress(downloaded, totalLength);
					// The count is kept only in memory here; it reaches the record file on pause
					// or after an IOException.
					progress.setDownloaded(downloaded);
				}
				if (state == DownloadTask.IN_CANCALED) {// 根据cancel的信号，
					if (recordFile.exists()) {// 删除下载文件和记录文件
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					return;
				} else if (state == DownloadTask.IN_DOWNLOADFAILED) {
					if (recordFile.exists()) {// 删除下载文件和记录文件
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					// 回调onFailed
					callback.onFailed();
					return;
				} else if (state != DownloadTask.IN_PAUSED) {// PAUSE信号则等待下次恢复
					callback.onFinished();// 回调onFinished
					if (recordFile.exists())
						recordFile.delete();
					return;
				}
			} catch (MalformedURLException e) {// 重试超过5次则判定下载失败
				e.printStackTrace();
				retryCount++;
				if (retryCount > 5) {
					//删除下载文件和记录文件
					if (recordFile.exists()) {
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					callback.onFailed();
					return;
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > 5) {
					//删除下载文件和记录文件
					if (recordFile.exists()) {
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					callback.onFailed();
					return;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount > 5) {
					//删除下载文件和记录文件
					if (recordFile.exists()) {
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					callback.onFailed();
					return;
				}
			} catch (IOException e) {
				// Catches the I/O failures not handled by the subclass clauses above, which must
				// come first; a cancel that surfaces as an error is reported through onFailed.
				e.printStackTrace();
				if (state == DownloadTask.IN_CANCALED) {
					if (recordFile.exists()) {// 删除下载文件和记录文件
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					// 回调onFailed
					callback.onFailed();
					return;
				} else {
					retryCount++;
					if (retryCount > 5) {
						//删除下载文件和记录文件
						if (recordFile.exists()) {
							recordFile.delete();
						}
						if (file.exists()) {
							file.delete();
						}
						callback.onFailed();
						return;
					}
					// Saving the count lets the retry continue from the bytes already written
					// instead of from the last pause.
					try {
						// an unreadable record on the first try leaves no progress to save
						if (progress != null)
							saveProgress();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Covers the rest, such as ClassNotFoundException from reading the record, under
				// the same retry limit.
				retryCount++;
				if (retryCount > 5) {
					//删除下载文件和记录文件
					if (recordFile.exists()) {
						recordFile.delete();
					}
					if (file.exists()) {
						file.delete();
					}
					callback.onFailed();
					return;
				}
			} finally {
				try {
					// Streams and connection are released on every pass, including ones that
					// return.
					if (is != null)
						is.close();
					if (rf != null)
						rf.close();
					if (conn != null)
						conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 暂停时等待resume唤醒
			// checked under the lock, so a resume between the check and the wait is not lost
			synchronized (lock) {
				if (state == DownloadTask.IN_PAUSED) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 暂停下载，先保存下载进度
	 *
	 * @throws Exception
	 */
	public final void pause() throws Exception {
		// Saving first means a failure here, including the RuntimeException when no progress has
		// been loaded yet, leaves the state and observer untouched.
		saveProgress();
		this.state = DownloadTask.IN_PAUSED;

		callback.onPaused();
	}

	/**
	 * 取消下载，下载循环结束后删除下载文件和记录文件
	 */
	public final void cancel() {
		state = DownloadTask.IN_CANCALED;
		// The observer hears of the cancel at once; the files go when the loop next checks the
		// state.
		callback.onCancelled();
		// a paused thread waits on the lock: wake it so it deletes the files and ends
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * 继续下载，唤醒等待中的下载线程
	 */
	public final void resumeDownload() {
		// Set before notifying so the woken loop sees IN_DOWNLOADING and reconnects instead of
		// waiting again.
		state = DownloadTask.IN_DOWNLOADING;
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public final synchronized void start() {
		// Thread.start may run only once, so the state decides: a paused thread is resumed, and
		// after a cancel or a finished run nothing happens.
		if (state == DownloadTask.IN_PAUSED) {// 如果处于暂停状态，调用resume函数
			resumeDownload();
		} else if (state == DownloadTask.IN_DOWNLOADING) {// 如果处于下载状态，什么都不做
		} else if (state == 0) {// 否则启动线程（仅未启动过时）
			super.start();
			state = DownloadTask.IN_DOWNLOADING;
		}
	}

	/**
	 * 储存下载进度，其实就是已下载的长度
	 *
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void saveProgress() throws IOException {
		if (recordFile != null && progress != null) {
			FileOutputStream fos = new FileOutputStream(recordFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(progress);
			oos.close();
			fos.close();
		} else {
			throw new RuntimeException();

		}
	}
}
