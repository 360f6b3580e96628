/*
 * Checks RegularUtil's URL predicates with inputs that should and should not match. Schemes must
 * start the string, and null must be rejected without an exception by the two predicates tried
 * with it.
 */
package phone.dial.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularUtilTest {

    @Test
    public void httpUrlsAreHttpOrHttpsWithAHost() {
        assertTrue(RegularUtil.regularHttpUrl("http://example.com/a.html"));
        // Uppercase HTTPS is accepted, so the scheme is matched without regard to case.
        assertTrue(RegularUtil.regularHttpUrl("HTTPS://example.com"));
        assertFalse(RegularUtil.regularHttpUrl("hybrid:test/test.html"));
        assertFalse(RegularUtil.regularHttpUrl("ftp://example.com"));
        // A scheme with no host after it is rejected.
        assertFalse(RegularUtil.regularHttpUrl("http://"));
        assertFalse(RegularUtil.regularHttpUrl(null));
    }

    @Test
    public void schemesAreMatchedAtTheStartOnly() {
        assertTrue(RegularUtil.regularHybridUrl("hybrid:test/test.html"));
        // The text contains "hybrid:", but not at the start, so it does not count as a hybrid URL.
        assertFalse(RegularUtil.regularHybridUrl("dialhybrid://Router:1/Action"));
        assertTrue(RegularUtil.regularNativeUrl("native:com/a/B"));
        assertFalse(RegularUtil.regularNativeUrl("hybrid:native:x"));
        assertTrue(RegularUtil.regularTelUrl("tel:10086"));
        assertFalse(RegularUtil.regularTelUrl("http://tel.example/"));
        assertTrue(RegularUtil.regularDIALHybridProtocol("dialhybrid://ComponentRouter:7/Action?{}"));
        // Without "//" after the scheme, the string is not a dial-hybrid protocol call.
        assertFalse(RegularUtil.regularDIALHybridProtocol("dialhybrid:ComponentRouter"));
        assertFalse(RegularUtil.regularTelUrl(null));
    }
}
