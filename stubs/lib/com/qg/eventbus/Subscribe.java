// Stand-in for the repackaged EventBus (com.qg.eventbus): marks an event-handling method; kept at
// run time so a dispatcher can find the methods by reflection.
package com.qg.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.MAIN;
}
