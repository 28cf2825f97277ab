/*
 * Plain holder of one detection: path, hash, name, description, score, size and optional signer,
 * code type and source.
 */
package org.solvivan.antivirus;

public final class DetectionRecord {
	public String path;
	public String hash;
	public String name;
	public String signer = null;
	public String code_type = null;
	public String description;
	public int score;
	public long size;
	public String source = null;
}
