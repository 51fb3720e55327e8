/*
 * Pairs a MapCategory with an integer so the pair can serve as a serializable hash-map key; two
 * keys are equal when their categories match and their integers are equal or both null.
 */
package rs.zendenix.icmynet.media.shared;

import java.io.Serializable;

public class MapKey implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private MapCategory category;
	private Integer key;
	
	public MapKey() {
		
	}
	
	public MapKey(MapCategory category, Integer key) {
		this.category = category;
		this.key = key;
	}
	
	public MapCategory getCategory() {
		return this.category;
	}
	
	public void setCategory(MapCategory category) {
		this.category = category;
	}
	
	public Integer getKey() {
		return this.key;
	}
	
	public void setKey(Integer key) {
		this.key = key;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MapKey) {
			MapKey o = (MapKey) obj;
			if (category == o.category && (key == null ? o.key == null : key.equals(o.key)))
				return true;
			else
				return false;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		if (key == null || category == null)
			return 0;
		// Ordinal times key: NONE always hashes to 0, and PORT 4 and INTERFACE 1 both give 4,
		// which equals then tells apart.
		return category.ordinal() * key;
	}
	
}
