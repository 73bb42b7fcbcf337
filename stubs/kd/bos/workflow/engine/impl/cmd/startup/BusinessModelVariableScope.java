// Stands in for the platform's variable scope: the bill a template is filled from, and transient variables.
package kd.bos.workflow.engine.impl.cmd.startup;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessModelVariableScope {
    private final DynamicObject bill;
    private final Map<String, Object> transientVariables = new HashMap<>();

    public BusinessModelVariableScope(DynamicObject bill) {
        this.bill = bill;
    }

    public DynamicObject getBill() {
        return bill;
    }

    public void setTransientVariable(String name, Object value) {
        transientVariables.put(name, value);
    }
}
