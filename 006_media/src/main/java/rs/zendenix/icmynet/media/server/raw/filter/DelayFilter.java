/*
 * Filter on a numeric delay field that accepts a conversation when its value times valueFactor
 * falls in any range parsed from a comma-separated condition. Each element is <, <=, >, >= or a
 * bare number, with an optional us, ms or s suffix that scales it by 1, 1000 or 1000000. The
 * factory-given factor brings the field value onto that same scale.
 */
package rs.zendenix.icmynet.media.server.raw.filter;

import java.util.ArrayList;
import java.util.List;

public class DelayFilter extends ConversationFilter{

	/**
	 * This initializer runs after construct, and the constructor then sets the real factor;
	 * construct does not read it.
	 */
	private long valueFactor = 1;
	private List<NumberRange> conditions;
	
	protected DelayFilter(String condition, String field, long factor) {
		super(condition, field);
		this.valueFactor = factor;
	}

	@Override
	protected String construct(String condition) {
		conditions = new ArrayList<NumberRange>();
		if(condition.contains(",")){
			String[] elements = condition.split(",");
			for(String element : elements){
				String err = addRange(element);
				// Parsing stops at the first bad element but keeps the ranges built before it.
				if(err != null)
					return err;
			}
			return null;
		}
		else{
			String err = addRange(condition);
			return err;
		}
			
	}

	private String addRange(String input) throws IllegalArgumentException {
		String condition = input.trim();
		if (condition.contains("<")) {
			condition = condition.replace("<", "");
			boolean hasEquals = false;
			if (condition.contains("=")) {
				hasEquals = true;
				condition = condition.replace("=", "");
			}
			try {
				long factor = 1;
				// ms is checked before s because both us and ms contain s.
				if (condition.contains("us")) {
					condition = condition.replace("us", "");
				} else if (condition.contains("ms")) {
					factor = 1000;
					condition = condition.replace("ms", "");
				} else if (condition.contains("s")) {
					factor = 1000000;
					condition = condition.replace("s", "");
				}

				// Strict bounds shift by one: "<=20ms" gives an upper bound of 20000, and "<20ms"
				// gives 19999.
				conditions.add(new NumberRange(null, Long.parseLong(
						condition.trim()) * factor - (hasEquals ? 0 : 1)));

			} catch (NumberFormatException e) {
				return "No valid number in condition \"" + input.trim() + "\"";
			}
		} else if (condition.contains(">")) {
			condition = condition.replace(">", "");
			boolean hasEquals = false;
			if (condition.contains("=")) {
				hasEquals = true;
				condition = condition.replace("=", "");
			}
			try {
				long factor = 1;
				if (condition.contains("us")) {
					condition = condition.replace("us", "");
				} else if (condition.contains("ms")) {
					factor = 1000;
					condition = condition.replace("ms", "");
				} else if (condition.contains("s")) {
					factor = 1000000;
					condition = condition.replace("s", "");
				}

				// ">1s" gives a lower bound of 1000001, and ">=1s" gives 1000000.
				conditions.add(new NumberRange(Long.parseLong(
						condition.trim()) * factor + (hasEquals ? 0 : 1), null));

			} catch (NumberFormatException e) {
				return "No valid number in condition \"" + input.trim() + "\"";
			}
		} else {
			try {
				long factor = 1;
				if (condition.contains("us")) {
					condition = condition.replace("us", "");
				} else if (condition.contains("ms")) {
					factor = 1000;
					condition = condition.replace("ms", "");
				} else if (condition.contains("s")) {
					factor = 1000000;
					condition = condition.replace("s", "");
				}
				Long number = Long.parseLong(
						condition.trim()) * factor;
				// A bare number matches only that exact scaled value; "5ms" gives the range 5000
				// to 5000.
				conditions.add(new NumberRange(number, number));
			} catch (NumberFormatException e) {
				return "Not a valid number in condition \"" + input.trim()
						+ "\"";
			}
		}
		
		return null;
	}

	@Override
	protected boolean acceptable(Object value) {
		if(value == null)
			return false;
		if(value instanceof Number){
			Number number = (Number)value;
			for(NumberRange range : conditions){
				// With a factor of 1000, a stored value of 3 becomes 3000 and passes "<=3ms".
				if(range.inRange(number.longValue() * valueFactor))
					return true;
			}
			return false;
		}
		else return false;
	}

}
