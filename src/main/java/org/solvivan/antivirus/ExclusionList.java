package org.solvivan.antivirus;

import java.io.File;
import java.util.HashSet;

import org.b.a.a_2;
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
			Object obj = org.b.a.e.a(json);
			if (obj != null) {
				a_2 pak = (a_2) obj;
				if (pak.size() != 0) {
					if (pak.get(0) != null) {
						version = Integer.parseInt(pak.get(0).toString());
					}
					a_2 signatures = (a_2) pak.get(1);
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
