/*
 * UpdateManager runs one update on a worker thread that startUpdate creates, and publishes its
 * progress through fields that the UI reads with the getters. The worker calls step while it works
 * and finish exactly once at the end of each path, and each of them then runs the callback on the
 * worker thread, not on the main thread. setCallback and setMode take effect only if they are
 * called before startUpdate. The outcome in status is static, so it is shared by every instance
 * and survives after the manager is dropped.
 */
package org.solvivan.antivirus;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.json.simple.JSONArray;
import org.solvivan.av.util.AvUtils;
import org.solvivan.av.util.ZipExtractor;

/**
 * Updates the signature database (mode 2, the default) or the engine (mode 1) from the server under
 * ErrorLog.baseUrl on a thread of its own; the callback runs after each step and once at the end.
 * It posts the XOR-encoded JSON array [deviceId, mode, installed version] to /update.php and reads one
 * line of JSON: [1, version, file] offers a newer version, [2, version] means the installed one is
 * current, any other code refuses. The offered file, a zip like raw vdb, is fetched from baseUrl/file
 * and unpacked into the files folder.
 */
public final class UpdateManager implements Runnable {
	public static final int STATE_UPDATE_ENGINE = 1;
	public static final int STATE_UPDATE_DATABASE = 2;
	public static final int STATUS_BUSY = 1;
	public static final int STATUS_DONE = 2;
	public static final int RESULT_SUCCESSFUL = 0;
	public static final int RESULT_NO_UPDATE = 1;
	private static final int RESULT_FAILED = 2;

	/**
	 * This holds the outcome of the most recent run of any instance, so getStatus can be read
	 * without an instance; startUpdate resets it to STARTING.
	 */
	private static ScanResult status = ScanResult.STARTING;
	private final Context context;
	private Runnable callback;
	private int mode = STATE_UPDATE_DATABASE;
	/**
	 * This is volatile because the worker thread writes it and other threads poll it; it is 0
	 * until the first startUpdate.
	 */
	private volatile int taskStatus = 0;
	private int progress = 0;
	/**
	 * This stays RESULT_FAILED until finish maps an outcome onto it, so a reader that sees
	 * STATUS_DONE also sees a real result.
	 */
	private int result = RESULT_FAILED;
	private String stage = "", message = "", statusMessage = "";
	private ScanRecord info = new ScanRecord();

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void startUpdate() {
		// A manager that is already running ignores further starts instead of starting a second
		// worker.
		if (taskStatus == STATUS_BUSY) {
			return;
		}
		status = ScanResult.STARTING;
		// A fresh record keeps the label of the previous run out of getInfo.
		info = new ScanRecord();
		taskStatus = STATUS_BUSY;
		new Thread(this).start();
	}

	public void run() {
		step(10, R.string.starting);
		// Without a network the run ends at once, and the callback runs twice, once for the step
		// and once for the finish.
		if (!AvUtils.isNetworkAvailable(context)) {
			finish(ScanResult.NO_CONECTION, R.string.no_internet_conection);
			return;
		}
		ScanDatabase prefs = new ScanDatabase(context);
		try {
			JSONArray request = new JSONArray();
			request.add(AvUtils.getDeviceId(context));
			request.add(mode);
			// The third element is the engine version in mode 1; in any other mode it is the
			// stored vdf_version text.
			request.add(mode == STATE_UPDATE_ENGINE ? AvUtils.getEngine(context) : prefs.getAppInfoText("vdf_version"));
			StringWriter sw = new StringWriter();
			request.writeJSONString(sw);
			byte[] data = CryptoUtil.xorCipher(sw.toString().getBytes());
			Object reply = org.json.simple.JSONValue.parse(AvUtils.postGzipForText(ErrorLog.baseUrl + "/update.php", data));
			// A reply that is not an array, or that has fewer than two elements, is treated like a
			// damaged file.
			if (!(reply instanceof JSONArray) || ((JSONArray) reply).size() < 2) {
				finish(ScanResult.DAMAGED_VDF, R.string.damaged_vdf);
				return;
			}
			JSONArray answer = (JSONArray) reply;
			// The label is set before the code is checked, so with code 2 getInfo().label also
			// holds the server's version.
			info.label = answer.get(1).toString();
			// A code that is not numeric throws NumberFormatException, which the generic catch
			// turns into DAMAGED_VDF.
			int code = Integer.parseInt(answer.get(0).toString());
			if (code == 2) {
				finish(ScanResult.ENGINE_UPTODATE, R.string.not_changed);
				return;
			} else if (code != 1) {
				finish(ScanResult.NOT_VALID_VERSION, R.string.not_valid_version);
				return;
			}
			step(50, R.string.working);
			// With code 1 and only two elements, get(2) throws, which also ends in DAMAGED_VDF;
			// the same encoded body is posted again.
			byte[] zip = AvUtils.postData(ErrorLog.baseUrl + "/" + answer.get(2), data);
			if (zip == null) {
				finish(ScanResult.CONNECTION_ERROR, R.string.no_connection);
				return;
			}
			String zipPath = AvUtils.getStoragePath(context, true) + "/vdb.zip";
			AvUtils.writeStreamToFile(new ByteArrayInputStream(zip), zipPath);
			List files = new ZipExtractor().extractZip(zipPath, AvUtils.getStoragePath(context, false));
			if (files == null || files.isEmpty()) {
				finish(ScanResult.DAMAGED_VDF, R.string.damaged_vdf);
				return;
			}
			// The new version is recorded only after the zip unpacked to at least one file, so a
			// failed download leaves the old version in place.
			if (mode == STATE_UPDATE_ENGINE) {
				AvUtils.setEngine(context, info.label);
			} else {
				prefs.updateAppInfoText("vdf_version", info.label);
			}
			prefs.updateAppInfoLong("last_update", System.currentTimeMillis());
			finish(ScanResult.SUCCSESSFUL, R.string.successful);
		} catch (IOException e) {
			finish(ScanResult.CONNECTION_ERROR, R.string.no_connection);
		} catch (Exception e) {
			finish(ScanResult.DAMAGED_VDF, R.string.damaged_vdf);
		}
	}

	private void step(int progress, int stageId) {
		this.progress = progress;
		stage = context.getString(stageId);
		message = context.getString(R.string.please_wait);
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * The outcome is mapped to a result, for example ENGINE_UPTODATE gives RESULT_NO_UPDATE, which
	 * is 1, and every outcome other than success and up to date gives RESULT_FAILED, which is 2.
	 */
	private void finish(ScanResult outcome, int messageId) {
		status = outcome;
		result = outcome == ScanResult.SUCCSESSFUL ? RESULT_SUCCESSFUL
				: outcome == ScanResult.ENGINE_UPTODATE ? RESULT_NO_UPDATE : RESULT_FAILED;
		statusMessage = context.getString(messageId);
		// The volatile write comes after result and statusMessage, so a thread that reads
		// STATUS_DONE also sees those values.
		taskStatus = STATUS_DONE;
		if (callback != null) {
			callback.run();
		}
	}

	public int getCurrentState() {
		return mode;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public int getProgress() {
		return progress;
	}

	public String getStage() {
		return stage;
	}

	public String getMessage() {
		return message;
	}

	public int getResult() {
		return result;
	}

	/**
	 * Both message getters return the same text.
	 */
	public String getErrorMessage() {
		return statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public ScanRecord getInfo() {
		return info;
	}

	public static ScanResult getStatus() {
		return status;
	}
}
