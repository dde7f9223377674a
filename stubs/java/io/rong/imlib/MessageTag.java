// Stand-in for the IM kit (io.rong.*), which can't be had here: names a message type and its flags.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISPERSITED = ISPERSISTED;
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
