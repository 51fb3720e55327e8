/*
 * Maps a filter type name, compared with the MediaConversationFilters constant names, to a
 * ConversationFilter built from the condition and field, and returns null for unknown types. A
 * construction error is kept in a per-thread slot that resetError returns once and then clears.
 * Port, protocol, id and SSRC filters share NumberRangeFilter with their type passed along. RTT
 * and jitter filters share DelayFilter, with value factors of 1000 and 1.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import rs.zendenix.icmynet.media.shared.MediaConversationFilters;

public class ConversationFilterFactory {
	
	/**
	 * Kept per thread, so each request reads its own error; callers must read it through
	 * resetError straight after makeFilter.
	 */
	private static final ThreadLocal<String> currentError = new ThreadLocal<String>();

    public static ConversationFilter makeFilter(String type, String condition, String field){
        ConversationFilter filter;
        // The comparison is by exact, case-sensitive constant name.
        if(type.equals(MediaConversationFilters.IP_FILTER.name()))
            filter = new AddressFilter(condition, field);
        else if(type.equals(MediaConversationFilters.PORT_FILTER.name()))
            filter = new NumberRangeFilter(condition, field, MediaConversationFilters.PORT_FILTER);
        else if(type.equals(MediaConversationFilters.PROTOCOL_FILTER.name()))
            filter = new NumberRangeFilter(condition, field, MediaConversationFilters.PROTOCOL_FILTER);
        else if(type.equals(MediaConversationFilters.APPLICATION_NAME_FILTER.name()))
            filter = new ApplicationNameFilter(condition, field);
        else if(type.equals(MediaConversationFilters.DSCP_FILTER.name()))
            filter = new DSCPFilter(condition, field);
        else if(type.equals(MediaConversationFilters.ID_FILTER.name()))
            filter = new NumberRangeFilter(condition, field, MediaConversationFilters.ID_FILTER);
        else if(type.equals(MediaConversationFilters.SSRC_FILTER.name()))
            filter = new NumberRangeFilter(condition, field, MediaConversationFilters.SSRC_FILTER);
        else if(type.equals(MediaConversationFilters.RTT_FILTER.name()))
            filter = new DelayFilter(condition, field, 1000);
        else if(type.equals(MediaConversationFilters.JITTER_FILTER.name()))
            filter = new DelayFilter(condition, field, 1);
        else
            filter = null;
        // Only a non-null error is stored; a filter built without error leaves the slot as it was.
        if(filter != null && filter.getErrorMessage() != null)
        	currentError.set(filter.getErrorMessage());
        return filter;
    }
    
    /**
     * Returns the stored error, or null, and removes it so the slot starts empty for the next
     * makeFilter call.
     */
    public static String resetError(){
    	String current = currentError.get();
    	if(current == null)
    		return null;
    	else{
    		String err = new String(current);
    		currentError.remove();
    		return err;
    	}
    }
    
}
