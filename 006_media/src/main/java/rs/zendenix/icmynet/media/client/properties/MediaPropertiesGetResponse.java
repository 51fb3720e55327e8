/*
 * Returns the media properties together with a count and a size, and turns the size into a
 * readable string with a binary unit.
 */
package rs.zendenix.icmynet.media.client.properties;

import com.google.gwt.i18n.client.NumberFormat;

import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class MediaPropertiesGetResponse extends Response {

    private static final long serialVersionUID = 1L;

    private MediaProperties properties;
    
    private Long count;
    
    private Double size;

    public MediaProperties getProperties() {
        return properties;
    }
    
    public void setProperties(MediaProperties properties) {
        this.properties = properties;
    }
    
    public Long getCount() {
        return count;
    }
    
    public void setCount(Long count) {
        this.count = count;
    }
    
    public Double getSize() {
        return size;
    }
    
    public void setSize(Double size) {
        this.size = size;
    }
    
    /**
     * Divides by 1024 while the value stays strictly above 1024, moving up one suffix each time.
     * For example, 1536 gives 1.5 kB, while exactly 1024 stays 1024 B, and a null size yields
     * null.
     */
    public String getFormattedSize(){
        if (size == null){
            return null;
        }
        else{
            double result = size;
            String[] suffix = new String[] { "", "k", "M", "G" };
            int i = 0;
            // stop at the largest known suffix
            while (result > 1024 && i < suffix.length - 1) {
                result = result / 1024.0;
                i++;
            }
            NumberFormat format = NumberFormat.getFormat("#.##");
            // The pattern prints at most two decimal places and drops trailing zeros, so 1.5 shows
            // as 1.5 and 2.0 as 2.
            return format.format(result) + " " + suffix[i] + "B";
        }
    }
}
