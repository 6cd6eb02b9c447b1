package content.model;

import java.util.Comparator;

public class ParamComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		// Orders parameters by value in ascending order. The owner passed to the constructor is
		// not used.
		return ParamList.Param.getValue((ParamList.Param)arg0) - ParamList.Param.getValue((ParamList.Param)arg1);
	}

	public ParamComparator(ParamList aOwner) {
	}
}
