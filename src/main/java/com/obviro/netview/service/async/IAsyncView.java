/*
 * Background work first, later rendering, both for the same user object.
 */
package com.obviro.netview.service.async;

public interface IAsyncView<T> {


    void onAsyncExecute(T userObject);
  
    void renderView(T userObject);
}
