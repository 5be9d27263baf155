/*
 * Runtime-retained field annotation holding a view id, default -1, and the names of click,
 * item-click, item-long-click and long-click handlers, all defaulting to empty strings.
 */
package com.valmezo.shouyiwang.chat.others;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解View类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
		public int id() default -1;

		public String onClick() default "";

		public String onItemClick() default "";

		public String onItemLongClick() default "";

		public String onLongClick() default "";
}
