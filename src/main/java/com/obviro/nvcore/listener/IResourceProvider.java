package com.obviro.nvcore.listener;

import com.obviro.nvcore.DynamicResource;

/**
 * Makes a download when its URL (from {@link NVResourceProvider#registerDynamic}) is opened.
 */
public interface IResourceProvider {

    /**
     * Called on every opening of the URL. A null result, or one with no data, gives 404.
     */
    DynamicResource onResourceRequest(String resourceKey) throws Exception;
}
