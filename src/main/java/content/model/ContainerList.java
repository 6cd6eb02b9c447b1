package content.model;

import java.util.List;

public class ContainerList extends EntityList {
	/** Return a filtered list of container items by container kind.
	 * @param aKind Container type.
	 * @return A list of containers of the specified kind. 
	 */
	public ContainerList filterByKind(int aKind) {
		ContainerList filtered = new ContainerList();
		// Assumes every item is a Container; any other entity throws ClassCastException.
		for(Container eachChild : (List<Container>) (List) items) {
			if(eachChild.kind == aKind) {
				filtered.registerEntity(eachChild);
			}
		}
		// The index is rebuilt so the first lookup on the result does not have to rebuild it.
		filtered.rebuildIndex();
		return filtered;		
	}
}
