/*
 * Checks PrintOptionDef's page-size lookups: by id, by index into its ten size types, by width and
 * height to the expected name, and the A4 result for dimensions that match no listed size.
 */
package cn.norvavio.moffice.print;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Page sizes by id and by size. */
public class PrintOptionDefTest {

    @Test
    public void findsPageSizesByIdAndBySize() {
        assertEquals("A4", PrintOptionDef.getPageSize(9).mPageName);
        assertEquals(612f, PrintOptionDef.getPageSize(1).mWidth, 0.01f);
        assertEquals("A3", PrintOptionDef.getPageSizeByIndex(8).mPageName);
        assertEquals(10, PrintOptionDef.getPageSizeTypes().length);

        // Width and height are expected to resolve to named sizes. 100 by 100 matches none and
        // must equal the object getA4 returns.
        assertEquals("Letter", PrintOptionDef.getPageSize(605f, 800f).mPageName);
        assertEquals("B5", PrintOptionDef.getPageSize(516f, 729f).mPageName);
        assertEquals(PrintOptionDef.getA4(), PrintOptionDef.getPageSize(100f, 100f));
    }
}
