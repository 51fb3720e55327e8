/*
 * GWT event asking listeners to switch to one of the numbered tabs, optionally carrying a content
 * type and an id; handlers registered under TYPE receive it through onSwitch.
 */
package rs.zendenix.icmynet.media.client.ui;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public class SwitchTabEvent extends GwtEvent<SwitchTabEvent.Handler> {
    public interface Handler extends EventHandler {
        void onSwitch(SwitchTabEvent event);
    }

    /**
     * Tab numbers carried in tab; the no-argument constructor leaves tab at 0, which is ALARM.
     */
    public static final int ALARM = 0;
    public static final int OVERVIEW = 1;
    public static final int RAW = 2;
    public static final int CONVERSATION = 3;
    public static final int ROUTER = 4;

    public static final Type<Handler> TYPE = new Type<Handler>();
    private int tab;
    /**
     * Boxed so that null means no content was given; setContent takes a primitive, so it can't
     * reset this back to null.
     */
    private Short content;
    private Long id;


    public SwitchTabEvent() {
        super();
    }

    public SwitchTabEvent(int tab) {
        super();
        this.tab = tab;
        content = null;
    }

    public SwitchTabEvent(int tab, short content) {
        super();
        this.tab = tab;
        this.content = content;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public Short getContent() {
        return content;
    }

    public void setContent(short content) {
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Type<Handler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(Handler handler) {
        handler.onSwitch(this);

    }

}
