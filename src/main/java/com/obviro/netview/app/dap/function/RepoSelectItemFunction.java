/*
 * Maps one repository record to a select item whose value is the repository id and whose label is
 * its name.
 */
package com.obviro.netview.app.dap.function;

import com.obviro.nvcore.function.IFunction;
import com.obviro.redcell.interfaces.repo.dto.RepositoryData;

import javax.faces.model.SelectItem;

public class RepoSelectItemFunction implements IFunction<RepositoryData, SelectItem> {
    @Override
    public SelectItem apply(RepositoryData from) {
        return new SelectItem(from.getId(), from.getName());
    }
}
