/*
 * Loads a set of exclusion strings from an encoded JSON file and answers membership tests; Engine
 * checks signature hashes, package names and file paths against it.
 */
package org.solvivan.antivirus;

import java.io.File;
import java.util.HashSet;

import org.json.simple.JSONArray;
import org.solvivan.av.archive.ArchiveUtils;

public class ExclusionList {

	private static final String TAG = ExclusionList.class.getSimpleName();

	private boolean loaded = false;

	private int version;
	private HashSet entries = new HashSet();

	public ExclusionList() {
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final boolean contains(String hash) {
		return entries.contains(hash);
	}

	/**
	 * Expects a JSON array whose element 0 is a version and whose element 1 is an array of
	 * entries. A missing file, a bad format or an array with only one element returns -14 with
	 * loaded left false. Otherwise it returns 0.
	 */
	public final int load(String base_path) {
		String name = base_path + "";
		File file = new File(name);
		if (!file.exists()) {
			ErrorLog.flush();
			return -14;
		}

		try {

			byte[] buffer = ArchiveUtils.readFileBytes(file);
			String json = CryptoUtil.decodeToString(buffer);
			buffer = null;

			ErrorLog.flush();
			Object obj = org.json.simple.JSONValue.parse(json);
			if (obj != null) {
				JSONArray pak = (JSONArray) obj;
				if (pak.size() != 0) {
					if (pak.get(0) != null) {
						version = Integer.parseInt(pak.get(0).toString());
					}
					JSONArray signatures = (JSONArray) pak.get(1);
					if (signatures != null) {

						for (int i = 0; i < signatures.size(); i++) {
							Object signature = signatures.get(i);
							if (signature != null) {
								entries.add(signature.toString());
							}
						}
					} else {
						return -14;
					}
				} else {
					return -14;
				}

			} else {
				return -14;
			}
			loaded = true;
		} catch (Exception e) {
			ErrorLog.flush();
			return -14;
		}

		return 0;
	}

}
