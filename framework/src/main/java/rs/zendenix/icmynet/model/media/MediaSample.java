/*
 * Joins a stored Flow to the MediaConversation it is a sample of, as a JPA entity with a generated
 * id. The named query returns a conversation's samples ordered by the flow's flowStart and, when
 * starts are equal, by link id, so the order is chronological and stable.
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

import rs.zendenix.icmynet.model.flow.Flow;

/**
 * Links a stored flow to its conversation (table flow.media_sample). The row goes with either.
 */
@Entity
@Table(name = "media_sample")
@NamedQuery(name = "MEDIASAMPLE.getForConversation", query = "SELECT s FROM MediaSample s WHERE s.conversation = :conversation ORDER BY s.sample.flowStart, s.id")
public class MediaSample implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A foreign key with ON DELETE CASCADE: deleting the conversation in the database deletes its
	 * sample links.
	 */
	@ManyToOne
	@JoinColumn(name = "id_conversation")
	@ForeignKey(deleteAction = ForeignKeyAction.CASCADE)
	private MediaConversation conversation;

	/**
	 * Deleting the flow likewise deletes this link, while the conversation itself stays.
	 */
	@ManyToOne
	@JoinColumn(name = "id_flow")
	@ForeignKey(deleteAction = ForeignKeyAction.CASCADE)
	private Flow sample;

	public MediaSample() {
	}

	/**
	 * No cascade is declared on either link, so the conversation and the flow are not persisted
	 * through this object.
	 */
	public MediaSample(MediaConversation conversation, Flow sample) {
		this.conversation = conversation;
		this.sample = sample;
	}

	public Long getId() {
		return id;
	}

	public MediaConversation getConversation() {
		return conversation;
	}

	public Flow getSample() {
		return sample;
	}
}
