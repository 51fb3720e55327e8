/*
 * Builds the system check email from templates in systemchecker.properties, a name the constructor
 * passes to EmailBuilder. The templates are read back through the inherited messages properties.
 * getEmailTitle fills the subject template. getEmailBody renders one row per message through
 * getMessageRow, picks the settings text depending on whether a server IP is known, and fills the
 * body template. Localized text comes from the bundle given to setBundle. That must be called
 * before any of these methods, or they fail on a null bundle.
 */
package rs.zendenix.icmynet.web.server.job;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.jobs.server.email.EmailBuilder;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;

public class SystemCheckJobEmailBuilder extends EmailBuilder{
	
	private static Logger logger = LogManager.getLogger(SystemCheckJobEmailBuilder.class);

	public static final String SYSTEM_CHECKER_PROPERTIES_FILENAME = "systemchecker.properties";
	
	/**
	 * These constants are property keys: the subject, message-row, detail-line and body templates,
	 * plus the two settings texts.
	 */
	protected static final String EMAIL_TITLE = "subject";

	protected static final String MESSAGE = "message";
	
	protected static final String DETAIL = "detail";
	
	protected final static String EMAIL_BODY = "emailbody";
	
	protected static final String USER_SETTINGS = "usersettings";
	
	protected static final String DEFAULT_USER_SETTINGS = "defaultsettings";
	
	private ResourceBundle bundle;

	public SystemCheckJobEmailBuilder() {
		super(SYSTEM_CHECKER_PROPERTIES_FILENAME);
		logger.debug("message build started");
	}
	
	/**
	 * Fills ${MSG_TYPE}, ${MSG_COUNT} and ${email.ElreRioSystemMessages} in the subject template;
	 * for example, CRITICAL with a count of 3 becomes "CRITICAL" and "3".
	 */
	public String getEmailTitle(String msgType, int count) {
		Map<String, String> replaceRules = new HashMap<>();
        replaceRules.put("MSG_TYPE", msgType);
        replaceRules.put("MSG_COUNT", Integer.toString(count));
		replaceRules.put("email.ElreRioSystemMessages", bundle.getString("email.ElreRioSystemMessages"));
		StrSubstitutor substractor = new StrSubstitutor(replaceRules);
		String subject = this.messages.getProperty(EMAIL_TITLE);
		String title = substractor.replace(subject);
		logger.debug("email title :" + title);
		return title;
	}
	
	public String getEmailBody(HashMap<MessageType, List<String>> allMessages,
			HashMap<String, List<String>> allDetails, String serverName, Optional<String> serverIp) {

		StringBuffer sb = new StringBuffer();

		// Walks the MessageType constants from the last declared to the first, so rows are grouped
		// by type in reverse declaration order.
		MessageType[] types = MessageType.values();
		// Row numbers run on across types: two rows of the first type visited and one of the next
		// are numbered 1, 2 and 3.
		int msgCnt = 1;

		for(int k= types.length - 1; k >=0; k--) {
			List<String> messagesText = allMessages.get(types[k]);

			if( messagesText!=null ) {
			
				String levelName = types[k].name();
				for( int i=0; i<messagesText.size(); i++ ) {
					// Details are looked up by message text, so identical messages share one
					// detail list.
					sb.append(getMessageRow(messagesText.get(i), levelName, msgCnt++, allDetails.get(messagesText.get(i))));							
				}
			}
			
		}
		String userSettings;
		// With an IP, ${SERVER_IP} in the usersettings template is filled in. Without one, the
		// defaultsettings text is used as it is.
		if ( serverIp.isPresent()) {
			logger.debug("serverIp is present:"+serverIp.get());
			Map<String, String> replaceSettings = new HashMap<>();
			replaceSettings.put("SERVER_IP", serverIp.get());
			StrSubstitutor substractor = new StrSubstitutor(replaceSettings);
			String settings = this.messages.getProperty(USER_SETTINGS);
			userSettings = substractor.replace(settings);
		} else {
			userSettings = this.messages.getProperty(DEFAULT_USER_SETTINGS);
			logger.debug("serverIp is not present!!");	
		}		
		Map<String, String> replaceBody = new HashMap<>();
        replaceBody.put("USER_SETTINGS", userSettings);
        replaceBody.put("MESSAGES", sb.toString());
        replaceBody.put("SERVER_NAME", serverName);
		
		replaceBody.put("email.Hello", bundle.getString("email.Hello"));
		replaceBody.put("email.MessagesNeedsAttention", bundle.getString("email.MessagesNeedsAttention"));

		String bundleMessage = bundle.getString("email.WasSentFromMessage");
		// The literal ${SERVER_NAME} goes into the localized sentence's {0} slot. When the body
		// substitutor expands this value, it resolves that nested variable as well, because
		// StrSubstitutor substitutes recursively.
		String formatedBundleMessage = MessageFormat.format(bundleMessage,"${SERVER_NAME}");
		replaceBody.put("email.WasSentFromMessage", formatedBundleMessage);

		replaceBody.put("email.MailAdminReason", bundle.getString("email.MailAdminReason"));

		bundleMessage = bundle.getString("email.ChangeUserTypeMessage");
		// Same pattern: {0} becomes ${USER_SETTINGS}, which is resolved to the settings text when
		// the body is filled.
		formatedBundleMessage = MessageFormat.format(bundleMessage,"${USER_SETTINGS}");
		replaceBody.put("email.ChangeUserTypeMessage", formatedBundleMessage);
		
		replaceBody.put("email.PoweredByElrerio",bundle.getString("email.PoweredByElrerio"));

		
		StrSubstitutor substractor = new StrSubstitutor(replaceBody);
        String bodyTemplate = this.messages.getProperty(EMAIL_BODY);
        logger.debug("email done");

		return substractor.replace(bodyTemplate);
	}
	

	/**
	 * Fills the message template with the row number, level name and message text. Each detail
	 * goes through the detail template, and the results are joined into ${DETAILS}, which is empty
	 * when the message has no details.
	 */
	public String getMessageRow(String message, String level, int messageNumber, List<String> details) {
		
		StringBuffer sb = new StringBuffer();
		
		
        Map<String, String> replaceMessage = new HashMap<>();
        replaceMessage.put("MESSAGE_COUNT", Integer.toString(messageNumber));
        replaceMessage.put("MESSAGE_LEVEL", level);        
        replaceMessage.put("MESSAGE_BODY", message);        

        if( details!=null ) {
		
			for( String detail : details ) {

		        Map<String, String> replaceDetail = new HashMap<>();
		        replaceDetail.put("DETAIL", detail);		        
		        StrSubstitutor substractor = new StrSubstitutor(replaceDetail);
		        String detailTemplate = this.messages.getProperty(DETAIL);
		        sb.append(substractor.replace(detailTemplate));
			}
			
	        replaceMessage.put("DETAILS", sb.toString());
	        

        } else {
        	replaceMessage.put("DETAILS", "");
        }
        
        replaceMessage.put("email.Message", bundle.getString("email.Message"));
		
        StrSubstitutor substractor = new StrSubstitutor(replaceMessage);
        String messageTemplate = this.messages.getProperty(MESSAGE);
        return substractor.replace(messageTemplate);
	}

	/**
	 * @param bundle the bundle to set
	 */
	public void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}


}
