package app.config2;

import java.io.Serializable;

/**
 * Common base for Rule and RuleList, carrying an id and an integer value. It is Serializable, so
 * node trees can be written with Java serialization.
 */
public abstract class RuleNode implements Serializable {
    public int id = 0;
    public int value = 0;

    public RuleNode(int id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public abstract Rule getRule(int index);

    public abstract boolean isGroup();
}
