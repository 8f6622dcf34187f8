/*
 * Empty shadows claim TabHost and TabSpec so the framework's own methods run. The TabActivity
 * shadow reports the current activity from the real LocalActivityManager. The sandbox shadow
 * answers that no intent belongs to the SDK sandbox.
 */
package com.pelvofen.daijinquan;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabActivity shadows are fakes that never create a tab's activity.
 * These, listed in robolectric.properties, let the real TabHost and LocalActivityManager run.
 */
public class LiveTabShadows {
	/**
	 * No methods are overridden, so every TabHost call reaches the framework code.
	 */
	@Implements(TabHost.class)
	public static class LiveTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class LiveTabSpec {
	}

	@Implements(TabActivity.class)
	public static class LiveTabActivity extends ShadowActivityGroup {
		@RealObject
		TabActivity realTabActivity;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			// Reads the same LocalActivityManager that AppHost.currentTab reads, so both name the
			// same tab activity.
			return realTabActivity.getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary one.
			return false;
		}
	}
}
