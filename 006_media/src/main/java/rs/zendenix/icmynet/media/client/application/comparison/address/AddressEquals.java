/*
 * Filter comparison that is true when two IP addresses are equal. Each execute overload reduces
 * its input to a subject string and then calls the string form, which parses the subject and the
 * parameter with IPAddressFactory.
 */
package rs.zendenix.icmynet.media.client.application.comparison.address;

import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.filter.Property;
import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

public class AddressEquals extends Comparison
{
	public static final String TAG = "IP_ADDRESS_EQUALS";
	
	/**
	 * Default constructor
	 */
	public AddressEquals()
	{
		super( TAG );
	}


	@Override
	public boolean execute( String subject,String... parameters )
	{
		IPAddress adr1 = IPAddressFactory.createAddress( subject );
		IPAddress adr2 = IPAddressFactory.createAddress( parameters[0] );
		
		// Equality is decided by equals on the two parsed IPAddress objects, not by comparing the
		// raw strings.
		return ((Object) adr1).equals( adr2 ); 
	}

	@Override
	public boolean execute( Map<String, Property> filter, String field_name, String... parameters )
	{
		// The property's value is cast to String, and the map must hold an entry for the given
		// field name.
		return execute( (String) filter.get( field_name ).getValue(), parameters );
	}

	/**
	 *  'Properties and their field names'
	 */
	@Override
	public <K,T> boolean execute ( T object, 
			AbstractValueProvider<K, T> provider, 
			K field_name, 
			String... parameters )
	{
		// The provider's value is turned into text with toString, so it must print as a parseable
		// address; only the first parameter is passed on.
		String subject = provider.getValue( object, field_name ).toString();
		return execute( subject, parameters[0] );
	}

	@Override
	public String getDisplayName() 
	{
		return "equals";
	}
	
	@Override
	public int getNumberOfRequiredParameters()
	{
		return 1;
	}
	
}
