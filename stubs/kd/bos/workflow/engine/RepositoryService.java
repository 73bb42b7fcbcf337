// Stands in for the platform's template parser: fills ${field} and ${field.subfield} from the bill.
package kd.bos.workflow.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.calculator.ExpressionParseResult;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;

/**
 * Dots walk nested records from the scope's bill; null content gives a result holding null, and
 * replacement text is inserted literally.
 */
public class RepositoryService {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * An empty or missing value gives "".
     */
    public ExpressionParseResult getMsgTemplateParseValuesCmd(String billId, String formNumber, String content,
                                                              BusinessModelVariableScope scope) {
        if (content == null) {
            return new ExpressionParseResult(null);
        }
        Matcher matcher = PLACEHOLDER.matcher(content);
        StringBuffer parsed = new StringBuffer();
        while (matcher.find()) {
            Object value = scope.getBill();
            for (String field : matcher.group(1).split("\\.")) {
                value = value instanceof DynamicObject ? ((DynamicObject) value).get(field) : null;
            }
            matcher.appendReplacement(parsed, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        return new ExpressionParseResult(matcher.appendTail(parsed).toString());
    }
}
