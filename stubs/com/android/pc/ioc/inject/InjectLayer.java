// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The activity's layout, set by InjectActivityCallbacks when the activity is created. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer {
	int value();

	/** Id of the view in the @InjectPLayer layout that receives this layout; -1: this layout is the whole content view. */
	int parent() default -1;
}
