package kz.obrirex.locust;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedList;

/**
 * Worker thread of MySynchronizationOld. It sends the queued requests one at a time, in the order
 * they were added, writes each reply to a file in the app files folder and hands that file to
 * incomingData. A task stays counted until it is handled, so Synch queues nothing new meanwhile.
 * A reply with an HTTP error, or a file that cannot be read, drops only that task. A request that
 * gets no answer at all (server down or unreachable) drops the whole queue, since the rest go to
 * the same server; the records stay unsent and the next Synch queues them again.
 */
public class MyThread extends Thread {
	private MySynchronizationOld _syn;
	private String _path_dir;
	private final LinkedList<Task> tasks = new LinkedList<Task>();
	private int fileNum = 0;

	private static class Task {
		String name, dataType, url, xml, json, filePath;
		byte[] data;
	}

	MyThread(MySynchronizationOld syn, String path_dir) {
		_syn = syn;
		_path_dir = path_dir;
		setDaemon(true);
	}

	public boolean addRequest(String name, String dataType, String url, String xml, String json, String filePath, byte[] data) {
		Task t = new Task();
		t.name = name;
		t.dataType = dataType;
		t.url = url;
		t.xml = xml;
		t.json = json;
		t.filePath = filePath;
		t.data = data;
		synchronized (tasks) {
			tasks.add(t);
			tasks.notifyAll();
		}
		return true;
	}

	public int getCountTasks() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	@Override
	public void run() {
		while (true) {
			Task t;
			synchronized (tasks) {
				while (tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				t = tasks.getFirst();
			}

			boolean answered = true;
			try {
				answered = send(t);
			} catch (Exception e) {
				Log.e("CCALM", "Error: ", e);
			}

			synchronized (tasks) {
				if (answered)
					tasks.remove(t);
				else
					tasks.clear();
			}
		}
	}

	/**
	 * Returns false only when the server could not be reached.
	 */
	private boolean send(Task t) throws IOException {
		byte[] body = null;
		String contentType = null;
		String fileName = null;
		if ((t.xml != null) && (!t.xml.equals(""))) {
			body = t.xml.getBytes("UTF-8");
			contentType = "text/xml; charset=utf-8";
		} else if ((t.json != null) && (!t.json.equals(""))) {
			body = t.json.getBytes("UTF-8");
			contentType = "application/json; charset=utf-8";
		} else if ((t.filePath != null) && (!t.filePath.equals(""))) {
			File f = new File(t.filePath);
			if (!f.exists()) {
				Log.e("CCALM", "File not found: " + t.filePath);
				return true;
			}
			body = Files.readAllBytes(f.toPath());
			contentType = "application/octet-stream";
			fileName = f.getName();
		} else if (t.data != null) {
			body = t.data;
			contentType = "application/octet-stream";
		}

		HttpURLConnection conn = null;
		File file = new File(_path_dir, "reply" + (fileNum++));
		try {
			conn = (HttpURLConnection) new URL(t.url).openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(25000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				if (fileName != null)
					conn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}

			int code;
			try {
				code = conn.getResponseCode();
			} catch (IOException e) {
				Log.e("CCALM", "No answer from " + t.url + ": " + e.getMessage());
				return false;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e("CCALM", "HTTP " + code + " from " + t.url);
				return true;
			}

			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				fos.write(buf, 0, n);
			fos.close();
			is.close();
		} catch (IOException e) {
			Log.e("CCALM", "No answer from " + t.url + ": " + e.getMessage());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}

		_syn.incomingData(t.dataType, file.getAbsolutePath());
		return true;
	}
}
