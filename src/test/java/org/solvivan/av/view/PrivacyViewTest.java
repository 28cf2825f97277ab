/*
 * Exercises the privacy advisor's twelve category rows, the app list each row opens, and the ad
 * viewer. Apps are installed into Robolectric's package manager through PrivacyApps. Category
 * counts fill in after the screen opens, so openAdvisor waits on a row's count label before a test
 * reads the list. clearCaches nulls the static permission-count and ad-network caches in AvUtils
 * before each test, so results do not carry over between tests.
 */
package org.solvivan.av.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.PrivacyApps.app;
import static org.solvivan.av.view.PrivacyApps.install;
import static org.solvivan.av.view.PrivacyApps.row;
import static org.solvivan.av.view.PrivacyApps.text;
import static org.solvivan.av.view.PrivacyApps.waitFor;

/** The privacy advisor, the apps of a permission group and the ad viewer. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyViewTest {

	@Before
	public void clearCaches() {
		AvUtils.permissionCounts = null;
		AvUtils.adwareCache = null;
	}

	/**
	 * The twelve rows exist at once, but their count labels are polled until the given row shows
	 * count.
	 */
	private ListView openAdvisor(PrivacyView view, int row, String count) throws InterruptedException {
		ListView list = (ListView) view.findViewById(R.id.listViewSettings);
		assertEquals(12, list.getAdapter().getCount());
		waitFor(() -> count.equals(text(row(list, row), R.id.label3)));
		return list;
	}

	/**
	 * Checks both the action and the package: URI, so a details screen for the wrong app fails.
	 */
	private static void assertOpensSettingsOf(String pkg, Intent intent) {
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals(Uri.fromParts("package", pkg, null), intent.getData());
	}

	@Test
	public void categoriesCountAppsAndOpenTheAppsThatHoldThePermission() throws Exception {
		// Both apps hold a location permission, one fine and one coarse, so the Location row
		// counts 2. Bookmarks Sync also holds a second, unrelated permission.
		install(app("com.example.bookmarks", "Bookmarks Sync", 10001, "com.android.browser.permission.READ_HISTORY_BOOKMARKS", "android.permission.ACCESS_FINE_LOCATION"),
				app("com.example.maps", "Maps", 10002, "android.permission.ACCESS_COARSE_LOCATION"));
		PrivacyView view = Robolectric.setupActivity(PrivacyView.class);
		ListView list = openAdvisor(view, 4, "2");
		View location = row(list, 4);
		assertEquals("Location", text(location, R.id.label));
		assertEquals("Apps that can find out where you are", text(location, R.id.label2));
		assertEquals("1", text(row(list, 8), R.id.label3));
		assertEquals("0", text(row(list, 11), R.id.label3));

		list.performItemClick(location, 4, 4);
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(PrivacyDataView.class.getName(), next.getComponent().getClassName());
		// Besides setup, the test also signals window focus before reading the list.
		PrivacyDataView data = Robolectric.buildActivity(PrivacyDataView.class, next).setup().windowFocusChanged(true).get();
		assertEquals("Location", data.getTitle().toString());
		ListView apps = (ListView) data.findViewById(R.id.listViewSacnSettings);
		assertEquals(2, apps.getAdapter().getCount());
		// App order in this list is not fixed by the test. It finds Maps' position and expects
		// Bookmarks Sync in the other row.
		int maps = text(row(apps, 0), R.id.settings_label).equals("Maps") ? 0 : 1;
		assertEquals("Bookmarks Sync", text(row(apps, 1 - maps), R.id.settings_label));
		apps.performItemClick(row(apps, maps), maps, maps);
		assertOpensSettingsOf("com.example.maps", shadowOf(data).getNextStartedActivity());
	}

	@Test
	public void anAppWithAStyledLabelIsListed() {
		// The label starts empty and is then replaced by a SpannedString. The item's title must
		// still equal the plain String "Styled".
		PackageInfo styled = app("com.example.styled", "", 10005, "com.example.permission.STYLED");
		styled.applicationInfo.nonLocalizedLabel = new SpannedString("Styled");
		install(styled);
		// "STYLED" is only the tail of the full permission name, so lookup does not need the exact
		// full name.
		List apps = AvUtils.getAppsWithPermission(RuntimeEnvironment.getApplication(), "STYLED");
		assertEquals("Styled", ((AppListItem) apps.get(0)).title);
	}

	@Test
	public void adwareRowListsAppsWithAnAdNetworkWithoutBoxes() throws Exception {
		PackageInfo game = app("com.example.game", "Free Game", 10003);
		// Adds an activity whose class comes from an ad library package, which marks the game as
		// adware. Plain has none, so row 0 counts "1".
		ActivityInfo ad = new ActivityInfo();
		ad.name = "com.admob.android.ads.AdView";
		ad.packageName = game.packageName;
		ad.applicationInfo = game.applicationInfo;
		game.activities = new ActivityInfo[] { ad };
		install(game, app("com.example.plain", "Plain", 10004));
		PrivacyView view = Robolectric.setupActivity(PrivacyView.class);
		ListView list = openAdvisor(view, 0, "1");

		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(AdViewerView.class.getName(), next.getComponent().getClassName());
		AdViewerView viewer = Robolectric.buildActivity(AdViewerView.class, next).setup().get();
		ListView apps = (ListView) viewer.findViewById(R.id.listView);
		assertEquals(1, apps.getAdapter().getCount());
		View game0 = row(apps, 0);
		assertEquals("Free Game", text(game0, R.id.settings_label));
		// Rows in the ad viewer keep their checkbox invisible, so a click only opens the app's
		// settings.
		assertEquals(View.INVISIBLE, game0.findViewById(R.id.settings_checkBox).getVisibility());
		apps.performItemClick(game0, 0, 0);
		assertOpensSettingsOf("com.example.game", shadowOf(viewer).getNextStartedActivity());
	}
}
