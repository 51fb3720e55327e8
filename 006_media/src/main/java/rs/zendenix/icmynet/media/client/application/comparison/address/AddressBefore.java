/*
 * Filter comparison that is true when an IP address lies strictly below a bound address in
 * IPAddress ordering. Each execute overload reduces its input to a subject string and then calls
 * the string form, which parses the subject and the bound with IPAddressFactory.
 */
package rs.zendenix.icmynet.media.client.application.comparison.address;

import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.model.filter.Property;
import rs.zendenix.icmynet.model.filter.adapter.AbstractValueProvider;
import rs.zendenix.icmynet.model.filter.operation.comparison.Comparison;

public class AddressBefore extends Comparison
{
	public static final String TAG = "IP_ADDRESS_BEFORE";
	
	/**
	 * Basic constructor
	 */
	public AddressBefore()
	{
		super( TAG );
	}
	
	@Override
	public boolean execute(String subject, String... parameters) 
	{
		IPAddress adr = IPAddressFactory.createAddress( subject );
		IPAddress before = IPAddressFactory.createAddress( parameters[0] );
		
		// Only a negative compareTo result counts, so an address equal to the bound gives false.
		return ( adr.compareTo( before ) < 0 );
	}

	@Override
	public boolean execute(Map<String, Property> filter,
			String string, String... parameters) 
	
	{
		// The property's value is cast to String, and the map must hold an entry for the given
		// field name.
		return execute( (String) filter.get( string ).getValue(), parameters );
	}
	
	/**
	 *  'Properties and their field names'
	 */
	@Override
	public <K,T> boolean execute (T object, 
			AbstractValueProvider<K, T> provider, 
			K field_name, 
			String... parameters ) 
	{
		// The provider's value is turned into text with toString, so it must print as a parseable
		// address; only the first parameter is passed on.
		String subject = provider.getValue(object,field_name).toString();
		return execute ( subject, parameters[0] );
	}

	@Override
	public String getDisplayName() 
	{
		return "before";
	}
	
	@Override
	public int getNumberOfRequiredParameters()
	{
		return 1;
	}

}
