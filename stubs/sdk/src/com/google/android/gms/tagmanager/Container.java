// Stand-in for the Tag Manager Container: callbacks are accepted and never called.
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {

    public void registerFunctionCallMacroCallback(String name, FunctionCallMacroCallback callback) {
    }

    public void registerFunctionCallTagCallback(String name, FunctionCallTagCallback callback) {
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
