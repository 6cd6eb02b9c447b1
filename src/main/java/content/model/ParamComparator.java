/*
 * Orders ParamList.Param objects by ascending value, computed as the difference of the two values.
 */
package content.model;

import java.util.Comparator;

public class ParamComparator implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		return ParamList.Param.getValue((ParamList.Param)first) - ParamList.Param.getValue((ParamList.Param)second);
	}

	public ParamComparator(ParamList aOwner) {
	}
}
