/*
 * Declares status-bar settings that can be placed on a class and read by reflection at run time;
 * @Inherited lets subclasses take a superclass's setting. The defaults give a COLOR bar, no offset
 * views, a light style and "white".
 */
package co.zalderia.app.util.statusbar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface StatusBarAnnotation {
    StatusBarType type() default StatusBarType.COLOR;

    String needOffsetId() default "";

    int[] needOffsetIdRes() default {};

    String paddingOffsetId() default "";

    boolean isDark() default false;

    String[] changHeightViewId() default {};

    String statusColor() default "white";
}
