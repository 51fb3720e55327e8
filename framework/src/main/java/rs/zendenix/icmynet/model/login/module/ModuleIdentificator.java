package rs.zendenix.icmynet.model.login.module;

/**
 * Names the module a thing belongs to.
 */
public interface ModuleIdentificator {

	String getName();
}
