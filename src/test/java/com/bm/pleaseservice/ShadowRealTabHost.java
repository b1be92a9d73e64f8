package com.bm.pleaseservice;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/** Host set-up: replaces Robolectric's own TabHost shadow, which keeps tabs aside and starts no tab activity, so the platform's TabHost runs. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The same for TabSpec, whose indicator and content the platform's TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
