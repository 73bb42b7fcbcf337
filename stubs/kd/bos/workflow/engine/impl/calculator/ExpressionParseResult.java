// Stands in for the platform's parse result.
package kd.bos.workflow.engine.impl.calculator;

public class ExpressionParseResult {
    private final String parsedContent;

    public ExpressionParseResult(String parsedContent) {
        this.parsedContent = parsedContent;
    }

    public String getParsedContent() {
        return parsedContent;
    }
}
