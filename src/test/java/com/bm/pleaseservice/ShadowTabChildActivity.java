/*
 * Shadows every Activity so that getParent() first reads the platform's private mParent field by
 * reflection, which lets an activity hosted in a tab see its host.
 */
package com.bm.pleaseservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

/** Host set-up: getParent() answers the parent that the platform's TabHost gave a tab activity; Robolectric's own answers only what a test set. */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		// When the field is null, the answer falls back to ShadowActivity's own getParent().
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
