/*
 * Holds the top conversations and a key-to-name map sent back for a top-conversations request.
 * Both collections start null and are created lazily by the add methods, so the getters return
 * null until something is added or set.
 */
package rs.zendenix.icmynet.media.client.overview.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetTopConversationsResponse  extends Response {

    private static final long serialVersionUID = 1L;
    
    private List<MediaConversation> top;
    
    private Map<MapKey, String> map;
    
    public List<MediaConversation> getTop() {
        return top;
    }
    
    /**
     * Stores the given list itself, so later addTop calls append to that same list.
     */
    public void setTop(List<MediaConversation> top) {
        this.top = top;
    }
    
    public void addTop(MediaConversation conversation){
        if (top == null){
            top = new ArrayList<MediaConversation>();
        }
        top.add(conversation);
    }
    
    public Map<MapKey, String> getMap() {
        return map;
    }
    
    public void setMap(Map<MapKey, String> map) {
        this.map = map;
    }
    
    public void addToMap(MapKey key, String name){
        if (map==null){
            map = new HashMap<MapKey, String>();
        }
        // A repeated key replaces the name stored earlier.
        map.put(key, name);
    }
}
