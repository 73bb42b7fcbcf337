// Stands in for the platform's workflow service.
package kd.bos.workflow.service;

import kd.bos.workflow.engine.RepositoryService;

public class WorkflowService {

    public RepositoryService getRepositoryService() {
        return new RepositoryService();
    }
}
