package app.config2;

import java.util.ArrayList;

/**
 * A group node holding Rules. getValue reports the first rule's action, or 0 when the list is
 * empty.
 */
public class RuleList extends RuleNode {
    public ArrayList<Rule> rules = new ArrayList<Rule>();

    public RuleList(int id) {
        super(id);
    }

    @Override
    public int getValue() {
        if (rules.size() == 0) {
            return 0;
        }

        return rules.get(0).getValue();
    }

    @Override
    public Rule getRule(int index) {
        // An index outside the list throws IndexOutOfBoundsException from ArrayList.
        return rules.get(index);
    }

    @Override
    public boolean isGroup() {
        return true;
    }
}
