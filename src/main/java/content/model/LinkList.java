/*
 * EntityList subclass that adds nothing, keeping the base ID rules.
 */
package content.model;

public class LinkList extends EntityList {
}
