// Stands in for the platform's print renderer: writes the bill's fields as text into a "pdf" or "xls" file.
package kd.bos.print;

import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.entity.DynamicObject;

public class PrintRenderer {

    public static byte[] render(DynamicObject bill, String tplId, String fileType) {
        return (fileType + " printed with template " + tplId + "\n" + bill).getBytes(StandardCharsets.UTF_8);
    }
}
