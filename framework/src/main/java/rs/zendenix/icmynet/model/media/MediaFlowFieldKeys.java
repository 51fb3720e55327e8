package rs.zendenix.icmynet.model.media;

/**
 * Field names that media filters and application criteria test.
 */
public enum MediaFlowFieldKeys {
	SRC_IP, SRC_PORT, DST_IP, DST_PORT, PROT, EXP_IP, DSCP, NBAR
}
