// Stands in for the platform's print job: the template a bill prints with.
package kd.bos.print;

public class PrintJob {
    private final Object templateId;

    public PrintJob(Object templateId) {
        this.templateId = templateId;
    }

    public Object getTemplateId() {
        return templateId;
    }
}
