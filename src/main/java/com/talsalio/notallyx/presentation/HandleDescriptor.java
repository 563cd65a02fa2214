/*
 * Holds a pair of field-name strings, fixed at construction, with no behaviour beyond storing
 * them.
 */
package com.talsalio.notallyx.presentation;

public final class HandleDescriptor {
    public final String resourceFieldName;
    public final String selectHandleFieldName;

    public HandleDescriptor(String resourceFieldName, String selectHandleFieldName) {
        this.resourceFieldName = resourceFieldName;
        this.selectHandleFieldName = selectHandleFieldName;
    }
}
