// Stands in for the platform's template matcher: one print job per stored print template of the form.
package kd.bos.print.matchtpl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.servicehelper.QueryServiceHelper;

public class TplMatcherUtil {
    /** The entity holding print templates: id, and the form number under "form". */
    public static final String PRINT_TEMPLATE = "bos_print_template";
    private TplMatcherParam param;

    public TplMatcherUtil(TplMatcherParam param) {
        this.param = param;
    }

    public void setParam(TplMatcherParam param) {
        this.param = param;
    }

    /**
     * Nothing to reset: each run reads the param afresh.
     */
    public void reset() {
    }

    public TplMatcherResult runTplMatcher() {
        List<PrintJob> jobs = new ArrayList<>();
        for (DynamicObject tpl : QueryServiceHelper.query(PRINT_TEMPLATE, "id",
                new QFilter("form", "=", param.getEntityId()).toArray())) {
            jobs.add(new PrintJob(tpl.getString("id")));
        }
        return new TplMatcherResult(jobs);
    }
}
