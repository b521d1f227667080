// Stand-in for the JS-extension API's provider interface (vendor JS extension SDK, not available); providers
// are found with ServiceLoader.
package com.tencent.wwl.jsfunext.api;

import java.util.List;

public interface IJsExtFuncRegister {
    /** Every function name of this provider starts with this prefix. */
    String supplierPrefix();

    List<IJsExtFuncApi> registerJsFunc();
}
