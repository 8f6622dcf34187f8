/*
 * Runs the app's launch path once and prints each step instead of asserting it, so a run shows the
 * current behaviour. The AppHost helpers supply the URL a web view last got, the intent a link
 * started and the started main screen. Tabs are then looked up by the tag strings the tab host
 * uses.
 */
package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=Start): launches AdActivity, plays the
 * ad page's appcall://closead link as the page would, and prints what then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
		// adWeb is read straight from the activity, so the print shows the first page the ad
		// screen loaded during setup.
		System.out.println("AdActivity shows " + lastUrl(ad.adWeb));
		follow(ad.adWeb, "appcall://closead");
		// Only the started intent's component is printed; the main screen is then created
		// separately by startMain.
		System.out.println("The link opens " + nextStarted().getComponent().getShortClassName());
		MainActivity main = startMain();
		System.out.println("Now showing: " + main.getClass().getSimpleName());
		System.out.println("Selected tab: " + main.getTabHost().getCurrentTabTag() + " ("
				+ currentTab(main).getClass().getSimpleName() + ")");
		int[] tags = { R.string.yemian_1, R.string.yemian_2, R.string.yemian_3, R.string.yemian_4, R.string.yemian_5 };
		for (int tagId : tags) {
			String tag = main.getString(tagId);
			// LocalActivityManager.getActivity gives null for a tag whose tab was never started,
			// so only tabs already opened are printed.
			Activity tab = main.getLocalActivityManager().getActivity(tag);
			if (tab != null) {
				System.out.println("Tab " + tag + " " + tab.getClass().getSimpleName() + " loaded "
						+ lastUrl(tab.findViewById(R.id.webtwo)));
			}
		}
	}
}
