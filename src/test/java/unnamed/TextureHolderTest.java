package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextureHolderTest {
    @Test
    public void stopsMapToExposureTimesBothWaysFromTheLowestEntry() {
        TextureHolder formatter = new TextureHolder();
        // The slider starts at 1/500 s: 150 is half way from 1/250 to 1/125.
        formatter.selectedIndex = 1;
        assertEquals("1/500", formatter.formatValue(0));
        // 6000000 ns is 1/166.7 s, which the label shows truncated as 1/166.
        assertEquals(6000000L, formatter.toExposure(150));
        assertEquals("1/166", formatter.formatValue(150));
        assertEquals(150L, formatter.toStopPosition(6000000L));
        // Below the lowest entry the position is 0; past the table's end the label is AUTO and the
        // exposure stays at the longest entry.
        assertEquals(0L, formatter.toStopPosition(1000000L));
        assertEquals("AUTO", formatter.formatValue(800));
        assertEquals(1000000000L, formatter.toExposure(800));
    }
}
