/*
 * Base for conversation filters. The constructor has the subclass parse its condition through
 * construct and keeps any error text it returns. accept reads the getter named "get" plus field by
 * reflection and asks acceptable whether that value passes.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import java.lang.reflect.InvocationTargetException;

import rs.zendenix.icmynet.media.shared.MediaConversationFilters;
import rs.zendenix.icmynet.model.media.MediaConversation;

public abstract class ConversationFilter {
	
	protected String field;
	protected MediaConversationFilters type;
	protected String error;
	
	protected abstract String construct(String condition);
	protected abstract boolean acceptable(Object value);
	
	protected ConversationFilter(String condition, String field) {
		this.field = field;
		this.type = null;
		// construct runs before the subclass's field initializers, so any state it sets must live
		// in fields without initializers; an initializer would overwrite that state.
		this.error = construct(condition);
	}
	
	protected ConversationFilter(String condition, String field, MediaConversationFilters type) {
		this.field = field;
		this.type = type;
		this.error = construct(condition);
	}
	
	protected String getErrorMessage(){
		return error;
	}

	public boolean accept(MediaConversation conversation) {
		try {
			// getDeclaredMethod finds only getters declared on MediaConversation itself; any
			// reflection failure rejects the conversation.
			return acceptable(MediaConversation.class.getDeclaredMethod("get" + field)
					.invoke(conversation));
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return false;
	}
}
