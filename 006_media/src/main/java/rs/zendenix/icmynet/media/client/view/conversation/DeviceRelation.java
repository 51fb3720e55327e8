/*
 * Relates two devices, identified by string keys, through an outgoing and an incoming interface
 * number and a distance. Equality does not depend on direction: swapping both keys and the two
 * interface numbers gives an equal relation, and hashCode keeps that rule because XOR does not
 * depend on order. The device references are not part of equality.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

public class DeviceRelation
{
	private Device device1, device2;
	
	private String key1, key2;
	
	private Integer interfaceOut, interfaceIn, distance;

	public DeviceRelation(String key1, String key2, int out, int in, int distance)
	{
		this.key1 = key1;
		this.key2 = key2;
		
		this.interfaceOut = out;
		this.interfaceIn = in;
		this.distance = distance;
	}

	public Device getDevice1()
	{
		return device1;
	}

	public Device getDevice2()
	{
		return device2;
	}

	public int getDistance()
	{
		return distance;
	}

	public String getKey1()
	{
		return key1;
	}

	public String getKey2()
	{
		return key2;
	}

	public void setDevice1(Device device1)
	{
		this.device1 = device1;
	}

	public void setDevice2(Device device2)
	{
		this.device2 = device2;
	}

	public void setKey1(String key1)
	{
		this.key1 = key1;
	}

	public void setKey2(String key2)
	{
		this.key2 = key2;
	}

	@Override
	public int hashCode()
	{
		// ("a",out 1) and ("b",in 2) give the strings "a#1" and "b#2"; the reversed relation gives
		// the same two strings, so the same hash.
		return (key1 + '#' + interfaceOut).hashCode() ^ (key2 + '#' + interfaceIn).hashCode() ^ distance.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceRelation other = (DeviceRelation) obj;

		// The second clause matches the reversed direction: ("a","b",1,2,d) equals
		// ("b","a",2,1,d). The distance must also be the same.
		if (
				(key1.equals(other.key1) && key2.equals(other.key2) && interfaceOut.equals(other.interfaceOut) && interfaceIn.equals(other.interfaceIn)) ||
				(key1.equals(other.key2) && key2.equals(other.key1) && interfaceOut.equals(other.interfaceIn) && interfaceIn.equals(other.interfaceOut))
			)
		{
			if (distance.equals(other.distance))
				return true;
		}
		
		return false;
	}
}
