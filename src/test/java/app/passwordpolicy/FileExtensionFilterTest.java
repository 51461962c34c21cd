/*
 * Checks that the chooser filter shows each extension with its dot after the description, and
 * matches only a file's last extension, in any case.
 */
package app.passwordpolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The filter of the file choosers */
class FileExtensionFilterTest {
    
    @Test
    void showsEveryExtensionWithItsDotAndAcceptsThemInAnyCase() {
        FileExtensionFilter filter = new FileExtensionFilter(new String[] {"pfx", "p12"}, "Digital IDs");
        String description = filter.getDescription();
        assertTrue(description.startsWith("Digital IDs (."), description);
        assertTrue(description.contains(".pfx") && description.contains(".p12"), description);
        // Comparing lengths rather than the whole string lets the two extensions appear in either
        // order.
        assertEquals(description.length(), "Digital IDs (.pfx, .p12)".length());
        assertTrue(filter.accept(new File("id.P12")));
        assertFalse(filter.accept(new File("id.p12.txt")));
    }
}
