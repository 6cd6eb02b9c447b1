/*
 * Ordered list of name and integer value pairs; add appends a new Param on each call, so a
 * repeated name becomes a separate entry rather than replacing the earlier one.
 */
package content.model;

import java.util.ArrayList;

/** A set of key-value pairs. */
public class ParamList {
	public static class Param {
		public String name;
		public int value;

		public static int getValue(Param aParam) {
			return aParam.value;
		}
	}
	public ArrayList<Param> params = new ArrayList<Param>();
	public void add(String key, int i) {
		ParamList.Param param = new Param();
		param.name = key;
		param.value = i;
		params.add(param);
	}
	public int size() {
		return params.size();
	}
}
