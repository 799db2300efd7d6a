/*
 * Unchecked exception, so callers need not declare it. TreeUtil.buildTreeObjects wraps any failure
 * it catches in this type.
 */
package com.obviro.web.component.ifw.tree;

public class TreeModelExcepton extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TreeModelExcepton() {
        super();
    }
    
    public TreeModelExcepton(String msg) {
        super(msg);
    }
    
    public TreeModelExcepton(Throwable e) {
        super(e);
    }
    
    public TreeModelExcepton(String msg, Throwable e) {
        super(msg, e);
    }
}
