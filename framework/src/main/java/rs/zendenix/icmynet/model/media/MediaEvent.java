/*
 * Joins one alarm Event to the MediaConversation it was raised for, as a JPA entity with a
 * generated id. Both links are many-to-one, so one conversation can have many of these rows. The
 * named query lists a conversation's links in id order.
 */
package rs.zendenix.icmynet.model.media;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.persistence.jdbc.ForeignKey;
import org.apache.openjpa.persistence.jdbc.ForeignKeyAction;

import rs.zendenix.icmynet.model.event.Event;

/**
 * Links an alarm event to the conversation that raised it (table flow.media_event). The row goes
 * with either.
 */
@Entity
@Table(name = "media_event")
@NamedQuery(name = "MEDIAEVENT.getForConversation", query = "SELECT e FROM MediaEvent e WHERE e.conversation = :conversation ORDER BY e.id")
public class MediaEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * OpenJPA declares this foreign key with ON DELETE CASCADE, so deleting the conversation in
	 * the database deletes this row too.
	 */
	@ManyToOne
	@JoinColumn(name = "id_conversation")
	@ForeignKey(deleteAction = ForeignKeyAction.CASCADE)
	private MediaConversation conversation;

	/**
	 * Likewise, deleting the event in the database deletes this link.
	 */
	@ManyToOne
	@JoinColumn(name = "id_event")
	@ForeignKey(deleteAction = ForeignKeyAction.CASCADE)
	private Event event;

	public MediaEvent() {
	}

	/**
	 * Builds a link that is not stored yet; the id is set when it is persisted. No cascade is
	 * declared, so the conversation and event are not persisted through this object.
	 */
	public MediaEvent(MediaConversation conversation, Event event) {
		this.conversation = conversation;
		this.event = event;
	}

	public MediaConversation getConversation() {
		return conversation;
	}

	public Event getEvent() {
		return event;
	}
}
