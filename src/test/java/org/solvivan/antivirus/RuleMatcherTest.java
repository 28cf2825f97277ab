/*
 * Tests loading of rule files and exclusion lists, and matching APKs against the loaded rules.
 * Test APKs come from apk(), which writes a zip holding an empty classes.dex and registers a
 * PackageInfo for its path. That info lets findRule see the package name, version, permissions and
 * receivers the test chooses. Rule files are either unpacked from the shipped vdb resource or
 * written by encoded(), which runs JSON through CryptoUtil.xorCipher.
 */
package org.solvivan.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.av.util.ZipExtractor;

@RunWith(RobolectricTestRunner.class)
public class RuleMatcherTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A zip with a classes.dex entry that the package manager knows as pkg. */
	static String apk(Context ctx, String pkg, int version, String... permissions) throws Exception {
		// Lives in the cache dir and is named after pkg, so a second call with the same pkg
		// overwrites the earlier file and its archive info.
		File f = new File(ctx.getCacheDir(), pkg + ".apk");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.closeEntry();
		}
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = version;
		pi.requestedPermissions = permissions;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Keyed by the file path, so getPackageArchiveInfo on that path returns this info.
		shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(f.getPath(), pi);
		return f.getPath();
	}

	private String encoded(String name, String json) throws Exception {
		File f = new File(ctx.getFilesDir(), name);
		// Stores the JSON text after running it through CryptoUtil.xorCipher.
		Files.write(f.toPath(), CryptoUtil.xorCipher(json.getBytes()));
		return f.getPath();
	}

	@Test
	public void shippedDatabaseUnpacksIntoFilesThatLoadAndMatch() throws Exception {
		File dir = ctx.getFilesDir();
		File zip = new File(dir, "vdb.db");
		Files.copy(ctx.getResources().openRawResource(R.raw.vdb), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The shipped archive unpacks into two files, rules and whitelist, inside the files dir.
		List files = new ZipExtractor().extractZip(zip.getPath(), dir.getPath());
		assertEquals(2, files.size());

		RuleMatcher rules = new RuleMatcher();
		// load returns 0 when the file loads.
		assertEquals(0, rules.load(dir + "/rules", ctx));
		ExclusionList whiteList = new ExclusionList();
		whiteList.load(dir + "/whitelist");
		assertTrue(whiteList.isLoaded());
		// A package named com.example.testmalware matches the shipped sample rule, and appending
		// .clean to the name is enough to miss it.
		assertEquals("Android.Test.Sample", rules.findRule(apk(ctx, "com.example.testmalware", 1)));
		assertNull(rules.findRule(apk(ctx, "com.example.testmalware.clean", 1)));
	}

	@Test
	public void ruleColumnsNullDefaultsVersionPermissionsAndDroppedRows() throws Exception {
		RuleMatcher rules = new RuleMatcher();
		// Holds an 11-column row, a version rule on a package-name pattern, a receiver rule, a
		// rule with 1 in its eighth column, then a null row and a one-column row; load still
		// returns 0.
		assertEquals(0, rules.load(encoded("r", "[1,["
				+ "[\"Dropped\",\"\",\"\",-1,\"\",\"\",\"\",0,\"\",\"\",\"future\"],"
				+ "[\"Ver\",null,\"^A\\\\.b$\",3,null,null,null,null,null,null],"
				+ "[\"Boot\",\"\",\"\",-1,\"\",\"\\\\.OnBoot,\",\"\",0,\"\",\"\"],"
				+ "[\"Sms\",\"\",\"\",-1,\"\",\"\",\"\",1,\"\",\"\"],"
				+ "null,[\"AfterNull\"]]]"), ctx));
		// Ver matches a.b only at version 3, not at version 2.
		assertNull(rules.findRule(apk(ctx, "a.b", 2)));
		assertEquals("Ver", rules.findRule(apk(ctx, "a.b", 3)));
		// Sms matches when both SMS permissions are requested, but not when only RECEIVE_SMS is.
		assertEquals("Sms", rules.findRule(apk(ctx, "c.d", 1, "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS")));
		assertNull(rules.findRule(apk(ctx, "c.e", 1, "android.permission.RECEIVE_SMS")));
		String boot = apk(ctx, "c.f", 1);
		// Re-registers c.f with a receiver named c.f.OnBoot, which makes the Boot rule match.
		PackageInfo pi = ctx.getPackageManager().getPackageArchiveInfo(boot, 0);
		ActivityInfo receiver = new ActivityInfo();
		receiver.name = "c.f.OnBoot";
		pi.receivers = new ActivityInfo[] { receiver };
		shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(boot, pi);
		assertEquals("Boot", rules.findRule(boot));
	}

	@Test
	public void malformedFilesDoNotLoad() throws Exception {
		RuleMatcher rules = new RuleMatcher();
		// A top-level array that is too short and a missing file both give -14 and leave the
		// matcher unloaded, so findRule returns null.
		assertEquals(-14, rules.load(encoded("short", "[1]"), ctx));
		assertEquals(-14, rules.load(ctx.getFilesDir() + "/missing", ctx));
		assertFalse(rules.isLoaded());
		assertNull(rules.findRule(apk(ctx, "a.b", 3)));

		ExclusionList whiteList = new ExclusionList();
		// A list whose first element is a string does not load; one with a number first does, and
		// its null entry does not stop com.x from being listed.
		whiteList.load(encoded("w1", "[\"v\",[\"com.x\"]]"));
		assertFalse(whiteList.isLoaded());
		whiteList = new ExclusionList();
		whiteList.load(encoded("w2", "[7,[\"com.x\",null]]"));
		assertTrue(whiteList.isLoaded());
		assertTrue(whiteList.contains("com.x"));
		assertFalse(whiteList.contains("com.y"));
	}
}
