/*
 * Categories a MapKey uses to tell apart integer keys of different kinds.
 */
package rs.zendenix.icmynet.media.shared;

public enum MapCategory {
	
	NONE,
	PORT,
	PROTOCOL,
	DSCP,
	INTERFACE;
	
}
