// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** View ids and listener kinds (OnClick) for @InjectMethod. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface InjectListener {
	int[] ids();

	Class<?>[] listeners();
}
