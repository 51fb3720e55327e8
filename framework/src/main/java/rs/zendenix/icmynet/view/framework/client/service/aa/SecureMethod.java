package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;

/**
 * The permission a command handler's handle method needs on the session's module.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecureMethod {
	/**
	 * Without this annotation the server requires READ. NONE lets commands without a session
	 * through.
	 */
	SecurityLevel value();
}
