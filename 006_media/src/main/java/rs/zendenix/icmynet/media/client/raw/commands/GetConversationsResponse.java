/*
 * Carries one page of conversations back to MediaConversationProxy, together with a total count, a
 * key-to-name map that the proxy hands to the raw tab, and filter error messages that the proxy
 * shows as warnings. Each collection is created lazily by its add method, so each getter can
 * return null.
 */
package rs.zendenix.icmynet.media.client.raw.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetConversationsResponse extends Response {

    private static final long serialVersionUID = 1L;

    /**
     * Handed to the proxy as the third PagerRange argument, after start and page size; it stays 0
     * unless set.
     */
    private int totalLength;

    private ArrayList<MediaConversation> conversations;

    private Map<MapKey, String> map;

    private List<String> filterErrors;

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public ArrayList<MediaConversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<MediaConversation> conversations) {
        this.conversations = conversations;
    }

    public void addConversation(MediaConversation conversation){
        if (conversations == null){
            conversations = new ArrayList<MediaConversation>();
        }
        conversations.add(conversation);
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
        // A repeated key overwrites the earlier name.
        map.put(key, name);
    }

    public List<String> getFilterErrors() {
        return filterErrors;
    }

    /**
     * No setter exists for this list, so errors only accumulate, in the order they were added.
     */
    public void addFilterError(String errorMessage){
        if (filterErrors == null){
            filterErrors = new ArrayList<String>();
        }
        filterErrors.add(errorMessage);
    }

}
