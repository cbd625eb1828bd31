package com.obdetia;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/** What the host (Robolectric on SDK 35) needs before AcMain can run its tabs. */
public class Host {
	/**
	 * LocalActivityManager.startActivity asks the SDK sandbox about the intent through a system
	 * context that Robolectric's ActivityThread lacks; with the sandbox flag off it doesn't ask.
	 */
	public static void allowLocalActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
