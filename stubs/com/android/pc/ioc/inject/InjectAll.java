// Stand-in for the app's annotation-injection and HTTP framework (com.android.pc), which no registry serves.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field's (inner) class is instantiated and each of its fields gets the view whose id name equals the field name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectAll {
}
