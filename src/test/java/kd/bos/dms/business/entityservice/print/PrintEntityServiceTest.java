/*
 * Checks that getPrintAttach renders one file per listed type, in the listed order, named
 * form_pk.type, for a form with a print template, and returns null for a form without one.
 */
package kd.bos.dms.business.entityservice.print;

import static kd.bos.dms.example.SendBillEmailExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import kd.bos.print.matchtpl.TplMatcherUtil;

import org.junit.jupiter.api.Test;

class PrintEntityServiceTest {

    @Test
    void printAttachGivesPdfThenXlsAndNullWithoutTemplate() {
        // Record 1 and template 5101 are stored for dms_print_form, while dms_unprinted_form gets
        // no template.
        save("dms_print_form", 1L, "billno", "P-1");
        save(TplMatcherUtil.PRINT_TEMPLATE, 5101L, "form", "dms_print_form");
        PrintEntityService service = new PrintEntityService();
        assertEquals(Arrays.asList("dms_print_form_1.pdf", "dms_print_form_1.xls"),
                service.getPrintAttach("dms_print_form", 1L, "pdf,xls", null).getAttachmentNames());
        assertNull(service.getPrintAttach("dms_unprinted_form", 1L, "pdf", null));
    }
}
