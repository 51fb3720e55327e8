/*
 * Serializable pair of ExporterFlow objects, one for the active direction and one for the reverse,
 * set at construction and exposed only through getters.
 */
package rs.zendenix.icmynet.media.shared;

import java.io.Serializable;

public class BidirectionalFlow implements Serializable {

    private static final long serialVersionUID = 1L;

    private ExporterFlow active;

    private ExporterFlow reverse;

    public BidirectionalFlow(ExporterFlow active, ExporterFlow reverse) {
        this.active = active;
        this.reverse = reverse;
    }

    public ExporterFlow getActive() {
        return active;
    }

    public ExporterFlow getReverse() {
        return reverse;
    }

}
