/*
 * A leaf rule made of integer fields, where the inherited value field holds the action. It is a
 * non-group RuleNode whose getRule returns itself for any index.
 */
package app.config2;

import java.util.Locale;

public class Rule extends RuleNode {
    public int event = 0;
    public int ctype = 0;
    public int conf = 0;
    public int module = 0;

    public Rule(int id, int event, int action, int ctype, int conf) {
        super(id);

        this.event = event;
        this.value = action;
        this.ctype = ctype;
        this.conf = conf;
    }

    /**
     * Same as the five-argument form but also sets module, which otherwise stays 0.
     */
    public Rule(int id, int event, int action, int ctype, int conf, int module) {
        this(id, event, action, ctype, conf);

        this.conf = conf;
        this.module = module;
    }

    public Rule() {
        super(0);
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public Rule getRule(int index) {
        return this;
    }

    /**
     * Five entries in the order id, event, action, ctype, conf. module is not included.
     */
    public int[] toArray() {
        return new int[] {
                this.id,
                this.event,
                this.value,
                this.ctype,
                this.conf
        };
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. Note that id is
        // printed under the label "group".
        return String.format(Locale.ENGLISH, "group=%d, event=%d, action=%d, ctype=%d, conf=%d, module=%d", id, event, value, ctype, conf, module);
    }
}
