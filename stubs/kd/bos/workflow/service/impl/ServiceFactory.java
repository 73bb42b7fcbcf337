// Stands in for the platform's service registry: serves the workflow service.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    public static Object getService(String name) {
        return "WorkflowService".equals(name) ? new WorkflowService() : null;
    }
}
