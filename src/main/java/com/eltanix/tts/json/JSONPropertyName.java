package com.eltanix.tts.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSONPropertyName annotation can be used on an accessor method to provide
 * the key's name. It overrides any camel casing control (whether provided by
 * the bean or by the context) and the method name. This annotation is usually
 * not needed.
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSONPropertyName {
	/**
	 * The name of the property.
	 * 
	 * @return The name of the property.
	 */
	String value();
}
